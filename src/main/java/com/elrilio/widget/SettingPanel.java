/*
 * Presents an ordered list of SettingItem objects as a ListView, with each item building and
 * caching its own row view. add gives an item its owner and position and discards any view it
 * built before, so the row is rebuilt with this panel's context and neighbours. The inner adapter
 * hands out these cached views. Click and check listeners set here act as fallbacks for items that
 * have none of their own.
 */
package com.elrilio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elrilio.Converter;

import java.util.ArrayList;

public class SettingPanel extends ListView {
	ArrayList<SettingItem> items = new ArrayList<SettingItem>();
	IItemClickListener clickListener;
	IItemCheckedChangeListener checkedChangeListener;

	public interface IItemClickListener {
		public void onClick(SettingPanel panel, SettingItem sender);
	}

	public interface IItemCheckedChangeListener {
		public void onChecked(SettingPanel panel, SettingItem sender, boolean checked);
	}

	public SettingPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SettingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SettingPanel(Context context) {
		super(context);
		init();
	}

	void init() {
		setAdapter(baseAdapter);
		// Rows draw their own dividers, so the list's divider is turned off.
		setDividerHeight(0);

		int padding = Converter.DpToPx(getResources(), 8);
		setPadding(padding, 0, padding, 0);
	}

	public SettingPanel add(SettingItem item) {
		item.owner = this;
		// Passes any view cached from earlier use to ViewHelper.removeChildView, then drops it so
		// the item rebuilds.
		ViewHelper.removeChildView(item.view);
		item.view = null;
		// The index is the list size before insertion, which matches the position the item takes.
		item.index = items.size();
		items.add(item);
		baseAdapter.notifyDataSetChanged();
		return this;
	}

	public SettingPanel add(SettingItem... source) {
		for (SettingItem item : source) {
			item.owner = this;
			ViewHelper.removeChildView(item.view);
			item.view = null;
			item.index = items.size();
			items.add(item);
		}
		baseAdapter.notifyDataSetChanged();
		return this;
	}

	public SettingPanel remove(SettingItem item) {
		items.remove(item);
		item.owner = null;
		ViewHelper.removeChildView(item.view);
		item.view = null;
		baseAdapter.notifyDataSetChanged();
		return this;
	}

	public SettingPanel remove(int index) {
		items.remove(index);
		baseAdapter.notifyDataSetChanged();
		return this;
	}

	public SettingItem getItem(int index) {
		// An index past the end gives null, which items read as having no next row; a negative
		// index still reaches ArrayList.get and throws.
		return index < items.size() ? items.get(index) : null;
	}

	public int getItemCount() {
		return items.size();
	}

	public SettingItem findItemById(int id) {
		// Returns the first item in list order with that id, or null. Ids are not unique, and
		// items built from strings share id 0.
		SettingItem result = null;
		for (SettingItem item : items) {
			if (item.getId() == id) {
				result = item;
				break;
			}
		}
		return result;
	}

	BaseAdapter baseAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return items.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, and each position returns the item's own cached view.
			return items.get(position).getView();
		}
	};

	/**
	 * Panel-wide fallback, used only for items that have no click listener of their own.
	 */
	public void setOnClickListener(IItemClickListener l) {
		clickListener = l;
	}

	public void setOnCheckedChangeListener(IItemCheckedChangeListener l) {
		checkedChangeListener = l;
	}
}
