/*
 * Name and score pair that round-trips through a JSON object with name and score keys.
 */
package com.elrilio.games;

import org.json.JSONException;
import org.json.JSONObject;

public class Scores
{
	public static final String JSON_FIELD_NAME = "name";
	public static final String JSON_FIELD_SCORE = "score";
	public String name;
	public int scores;

	public Scores(String name, int scores)
	{
		this.name = name;
		this.scores = scores;
	}

	public Scores(JSONObject jo) throws JSONException
	{
		fromJSONObject(jo);
	}

	public JSONObject toJSONObject() throws JSONException
	{
		JSONObject js = new JSONObject();
		js.put(JSON_FIELD_NAME, name);
		js.put(JSON_FIELD_SCORE, scores);
		return js;
	}

	public void fromJSONObject(JSONObject jo) throws JSONException
	{
		// A null object leaves the fields untouched; a missing key or a value of the wrong type
		// throws JSONException.
		if (jo != null)
		{
			name = jo.getString(JSON_FIELD_NAME);
			scores = jo.getInt(JSON_FIELD_SCORE);
		}
	}
	@Override
	public String toString()
	{
		// Falls back to an empty JSON object text when serialization fails.
		String s = "{}";
		try
		{
			s = toJSONObject().toString();
		}
		catch (JSONException e)
		{}
		return s;
	}
}
