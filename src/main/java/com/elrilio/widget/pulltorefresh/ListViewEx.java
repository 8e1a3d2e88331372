package com.elrilio.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewEx extends ListView {

	/**
	 * Told when an item is moved from one position to another, while it is dragged, and when it is
	 * removed.
	 */
	public interface OnSupportItemListener {
		void onSorted(int from, int to);

		void onDrag(int from, int to);

		void onRemoved(int pos);
	}

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
