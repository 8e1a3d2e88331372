/*
 * Checks that BaseScoreAdapter parses a JSON array string of 25 scores and writes at most 20 back
 * through toString. The anonymous subclass supplies only what this needs: getItem(JSONObject)
 * builds a Scores from each entry, and add appends to getList.
 */
package com.elrilio.games;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

	@Test
	public void adapterReadsScoresAndWritesAtMostTwenty() throws Exception {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < 25; i++)
			ja.put(new Scores("p" + i, i).toJSONObject());
		BaseScoreAdapter<Scores> a = new BaseScoreAdapter<Scores>(RuntimeEnvironment.getApplication(), ja.toString()) {
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}

			public Scores add(Scores score) {
				getList().add(score);
				return score;
			}

			public Scores getItem(JSONObject jo) throws JSONException {
				return new Scores(jo);
			}
		};
		assertEquals(25, a.getCount());
		assertEquals("p3", ((Scores) a.getItem(3)).name);
		// Entries keep their array order, so index 24 holds the score 24 from the loop.
		assertEquals(24, a.getList().get(24).scores);
		JSONArray out = new JSONArray(a.toString());
		assertEquals(20, out.length());
		// Index 1 is still p1, so the first 20 entries in list order are written, each as name and
		// score keys.
		assertEquals("{\"name\":\"p1\",\"score\":1}", out.getJSONObject(1).toString());
	}
}
