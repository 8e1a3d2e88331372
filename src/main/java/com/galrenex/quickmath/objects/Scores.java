/*
 * Holds one game's result and converts it to and from a JSONObject under fixed field names; the
 * JSON constructors swallow parse errors, leaving unread fields at their defaults, with mode 0.
 */
package com.galrenex.quickmath.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Scores {
	static final String JSON_FIELD_NAME = "name";
	static final String JSON_FIELD_ANSWER = "answer";
	static final String JSON_FIELD_CORRECT = "correct";
	static final String JSON_FIELD_SCORE = "score";
	static final String JSON_FIELD_TIME = "time";
	static final String JSON_FIELD_MODE = "mode";

	public String name = "";
	public int answer = 0;
	public int correct = 0;
	public int score = 0;
	public long time = 0;
	public int mode = 0;

	public Scores(int gameMode) { mode = gameMode; }

	public Scores(String jsonString) {
		try {
			setJSONObject(new JSONObject(jsonString));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Scores(JSONObject jo) {
		try {
			setJSONObject(jo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys are read in this order, and a missing or mistyped key throws at that point, so fields
	 * read before it keep their parsed values.
	 */
	private void setJSONObject(JSONObject jo) throws JSONException {
		name = jo.getString(JSON_FIELD_NAME);
		answer = jo.getInt(JSON_FIELD_ANSWER);
		correct = jo.getInt(JSON_FIELD_CORRECT);
		score = jo.getInt(JSON_FIELD_SCORE);
		time = jo.getLong(JSON_FIELD_TIME);
		mode = jo.getInt(JSON_FIELD_MODE);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = new JSONObject();
		js.put(JSON_FIELD_ANSWER, answer);
		js.put(JSON_FIELD_CORRECT, correct);
		js.put(JSON_FIELD_NAME, name);
		js.put(JSON_FIELD_SCORE, score);
		js.put(JSON_FIELD_TIME, time);
		js.put(JSON_FIELD_MODE, mode);
		return js;
	}

	public int getAverageScore() {
		// Mode 0 scales score per unit of time by 1000 and mode 1 by 10000: score 1 over time 4
		// gives 250 and 2500; zero time gives 0, and other modes return the raw score.
		if (mode == 0) {
			float as = time > 0 ? (float) this.score / time : 0;
			return (int) (as * 1000);
		} else if (mode == 1) {
			float as = time > 0 ? (float) this.score / time : 0;
			return (int) (as * 10000);
		} else
			return this.score;
	}

	@Override
	public String toString() {
		// Falls back to "{}" if building the JSON fails.
		String rs = "{}";
		try {
			rs = toJSONObject().toString();
		} catch (JSONException e) {
		}
		return rs;
	}
}
