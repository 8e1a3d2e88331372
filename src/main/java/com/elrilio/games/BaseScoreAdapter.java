/*
 * Android list adapter over score entries parsed from a JSON array of objects, each built by the
 * subclass's getItem(JSONObject), and written back through toJSONArray. Subclasses supply the row
 * views and the add logic, and getList hands out the backing list itself. The constructor parses
 * before any subclass constructor body runs, so getItem must not rely on subclass fields.
 */
package com.elrilio.games;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseScoreAdapter<E extends Scores> extends BaseAdapter
{
	public final static String DEF_KEY = "leaderboadrds";
	Context mContext;
	ArrayList<E> arr = new ArrayList<E>();

	public BaseScoreAdapter(Context context, JSONArray ja) throws Exception
	{
		mContext = context;
		fromJSON(ja);
	}

	public BaseScoreAdapter(Context context, String json) throws Exception
	{
		this(context, new JSONArray(json));
	}

	public final ArrayList<E> getList()
	{
		return arr;
	}

	@Override
	public int getCount()
	{
		return arr.size();
	}

	@Override
	public Object getItem(int position)
	{
		return arr.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Item IDs are list positions, so an entry's ID changes when entries before it are added
		// or removed.
		return position;
	}

	public final Context getContext()
	{
		return mContext;
	}

	@Override
	abstract public View getView(int position, View convertView, ViewGroup parent);

	public abstract E add(E score);

	public String toString()
	{
		return toJSONArray().toString();
	}

	// Serializes at most the first 20 scores
	public JSONArray toJSONArray()
	{
		JSONArray ja = new JSONArray();
		int count = 0;
		// Entries whose toJSONObject throws are skipped and do not count toward the limit.
		for (E si : arr)
			if (count < 20)
				try
				{
					ja.put(si.toJSONObject());
					count++;
				}
				catch (JSONException e)
				{}
		return ja;
	}

	public abstract E getItem(JSONObject jo) throws JSONException;

	public BaseScoreAdapter<E> fromJSON(String json) throws Exception
	{
		return fromJSON(new JSONArray(json));
	}

	public BaseScoreAdapter<E> fromJSON(JSONArray ja) throws Exception
	{
		// isNull is true past the end and at a JSON null, so parsing stops at whichever comes
		// first; entries are appended to any already in the list.
		for (int i = 0; !ja.isNull(i); i++)
			arr.add(getItem(ja.getJSONObject(i)));
		return this;
	}
}
