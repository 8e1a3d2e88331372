/*
 * Array-backed list adapter whose add, insert and remove each pass through overridable hooks: a
 * veto before the change and a notification after it. The sorting and removal callbacks from
 * ListViewEx are turned into these same remove and insert calls, so the hooks also see reorders
 * and swipe removals.
 */
package com.elrilio.widget.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class ListViewExAdapter<T> extends ArrayAdapter<T> implements ListViewEx.OnSupportItemListener {

	public ListViewExAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
		// The array is copied into an ArrayList because Arrays.asList is fixed-size, and add or
		// remove on it would throw UnsupportedOperationException.
		super(context, resource, textViewResourceId, new java.util.ArrayList<T>(java.util.Arrays.asList(objects)));
	}

	public ListViewExAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// item的状态来自子View
		if (v instanceof ViewGroup) {
			((ViewGroup) v).setAddStatesFromChildren(true);
		}
		// 给item设置一个空的点击监听
		if (v != null) {
			// Setting any click listener also makes the view clickable, so the item row takes its
			// own clicks even though this listener does nothing.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		return v;
	}

	@Override
	public void onSorted(int from, int to) {
		// A move is a remove followed by an insert. Example: with [A, B, C], moving from 0 to 2
		// gives [B, C] and then [B, C, A].
		T obj = getItem(from);
		remove(obj);
		insert(obj, to);
	}

	@Override
	public void onDrag(int from, int to) {
	}

	@Override
	public void onRemoved(int pos) {
		T obj = getItem(pos);
		remove(obj);
		notifyDataSetChanged();
	}

	@Override
	public void add(T object) {
		if (onAdding(-1, object)) {
			// If the base add throws, the exception is dropped and onAdded is skipped, so the
			// caller sees no error.
			try {
				super.add(object);
				onAdded(-1, object);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void insert(T object, int index) {
		if (onAdding(index, object)) {
			try {
				super.insert(object, index);
				onAdded(index, object);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void remove(T object) {
		if (onRemoving(-1, object)) {
			try {
				super.remove(object);
				onRemoved(-1, object);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returning false cancels the add or insert. Index is -1 for add, which appends at the end.
	 */
	protected boolean onAdding(int index, T object) {
		return true;
	}

	protected void onAdded(int index, T object) {
	}

	protected boolean onRemoving(int index, T object) {
		return true;
	}

	protected void onRemoved(int index, T object) {
	}

}
