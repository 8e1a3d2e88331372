/*
 * A menu item that holds child items and shows their views in a vertical container under its own
 * title. Children sit in an ItemCollection owned by this group, so each child resolves this group
 * as its parent and takes its theme, owner and item layout from it. Rendering runs in two steps:
 * Item.onValidate applies the shared item styling, then onValidate(boolean) restyles the title,
 * title bar and count badge. That second step also appends every child view that has no parent yet
 * into the container found under R.id.itemContent.
 */
package com.elrilio.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilio.Converter;
import com.elrilio.R;
import com.elrilio.app.ResourceHelper;
import com.elrilio.widget.ViewHelper;

public class GroupItem extends Item implements BaseListItemView.IGroupItem {

	/**
	 * The collection gets this group as its owner, so adding an item to it sets that item's mOwner
	 * to this group, and the item's getParent then returns this group.
	 */
	private ListItemView.ItemCollection mItems = new ListItemView.ItemCollection(this);
	private int mItemLayoutId = 0;

	/**
	 * Sets only mItemLayoutId and re-renders at once, whereas setItemLayout also sets
	 * mItemLayoutResId but does not re-render.
	 */
	public GroupItem setItemLayoutId(int resId) {
		mItemLayoutId = resId;
		this.invalidate();
		return this;
	}

	@Override
	public final int getItemLayout() {
		// A nested group defers to its parent, so children at any depth use the layout the
		// outermost group gives. At the top level, 0 leaves children to build their default layout
		// in Item.onCreateView.
		return this.getParent() != null ? this.getParent().getItemLayout() : mItemLayoutId;
	}

	public GroupItem(Context c, View v) {
		super(c, v);
	}

	public GroupItem(Context c, int layoutResId) {
		super(c, layoutResId);
	}

	int mItemLayoutResId;

	public GroupItem(Context c) {
		// Without an explicit layout, the group inflates R.layout.action_group_item instead of the
		// built default below.
		super(c, R.layout.action_group_item);
	}

	public GroupItem setItemLayout(int resId) {
		mItemLayoutResId = mItemLayoutId = resId;
		return this;
	}

	public final int getItemLayoutResId() {
		return mItemLayoutResId;
	}

	@Override
	protected View onCreateView(Context c, int layoutResId) {
		// A zero or negative id falls through to the view built in code, which has the title and
		// itemContent ids that onValidate looks up.
		if (layoutResId > 0)
			return LayoutInflater.from(c).inflate(layoutResId, null);
		// Default layout: a title above a vertical container for the child items
		LinearLayout l = new LinearLayout(c);
		l.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(c);
		tv.setId(R.id.tvTitle);
		l.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout li = new LinearLayout(c);
		li.setOrientation(LinearLayout.VERTICAL);
		li.setId(R.id.itemContent);
		l.addView(li, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		return l;
	}

	/**
	 * Caches the container that child views go into; getChildrenContentView fills it lazily.
	 */
	LinearLayout lItemContent;

	@Override
	public GroupItem setText(CharSequence text) {
		return (GroupItem) super.setText(text);
	}

	@Override
	public GroupItem setText(int resId) {
		return (GroupItem) super.setText(resId);
	}

	@Override
	public boolean isGroup() {
		return true;
	}

	@Override
	public GroupItem setOnItemClickListener(BaseListItemView.OnItemClickListener l) {
		return (GroupItem) super.setOnItemClickListener(l);
	}

	@Override
	public final void invalidate(boolean children) {
		// Only an attached group (one with an owner or parent) re-renders here. Item.invalidate()
		// reaches onValidate() and this group's children without this check.
		if (getOwner() != null || getParent() != null)
			onValidate(children);
	}

	@Override
	protected void onValidate() {
		// The common item styling runs first, so the group-specific title styling and child
		// refresh below overwrite whatever it set on the same views.
		super.onValidate();
		this.onValidate(true);
	}

	@Override
	public GroupItem setThemes(ListItemThemes s) {
		return (GroupItem) super.setThemes(s);
	}

	protected void onValidate(boolean children) {
		View v = this.getView();
		// A layout with no itemContent container gets no group styling and no children attached.
		if (v == null || this.getChildrenContentView() == null)
			return;
		Resources res = this.getResources();
		ListItemThemes t = this.getTheme();
		if (t == null)
			return;
		TextView tv = (TextView) v.findViewById(R.id.tvTitle);
		if (tv != null) {
			tv.setText(t.groupTitleUpCase ? this.getText().toString().toUpperCase(res.getConfiguration().locale)
					: this.getText());
			tv.setSingleLine(t.groupTitleSingleLine);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Converter.SpToPx(res, t.groupTitleTextSize));
			tv.setTextColor(ResourceHelper.getColorStateList(res, t.groupTitleTextColorId, Converter
					.toColorStateList(res.getColor(R.color.black))));
			tv.setTypeface(t.groupTitleTypeface);
		}
		View titleBar = this.getView().findViewById(R.id.titleBar);
		if (titleBar != null) {
			ViewHelper.setBackground(titleBar, t.groupTitleBarBackgroundId, null);
			ViewHelper.setPadding(titleBar, t.groupTitlePadding);
		} else if (tv != null && tv.getParent().equals(v)) {
			ViewHelper.setBackground(tv, t.groupTitleBarBackgroundId, null);
			ViewHelper.setPadding(tv, t.groupTitlePadding);
		}
		TextView tvAction = (TextView) v.findViewById(R.id.tvAction);
		if (tvAction != null) {
			ViewHelper.setPadding(tvAction, t.actionGroupPadding);
			tvAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, Converter.SpToPx(res, t.groupTitleTextSize));
			// The action text works as a count badge: with 3 children it shows "3", and with none
			// it is hidden.
			if (this.getItems().size() > 0) {
				tvAction.setVisibility(View.VISIBLE);
				tvAction.setText(String.valueOf(this.getItems().size()));
				tvAction.setBackgroundColor(Color.TRANSPARENT);
				tvAction.setTextColor(Color.BLACK);
				tvAction.setOnClickListener(null);
			} else {
				tvAction.setVisibility(View.GONE);
			}
		}
		for (int i = 0; i < this.getItems().size(); i++) {
			BaseListItemView.IItem item = this.getItems().get(i);
			// With children false, child views are only attached, not re-rendered.
			if (children)
				item.invalidate();
			View itemView = item.getView();
			// A view that already has a parent is skipped, so repeated validation never adds it
			// twice and never moves it out of another container.
			if (itemView != null && itemView.getParent() == null) {
				this.getChildrenContentView().addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	@Override
	public ViewGroup getChildrenContentView() {
		// The lookup is cached only once it finds something; while the view or id is missing, null
		// is returned and the lookup is retried on the next call.
		if (lItemContent == null && this.getView() != null)
			lItemContent = (LinearLayout) this.getView().findViewById(R.id.itemContent);
		return lItemContent;
	}

	@Override
	public final void removeItem(Object item) {
		this.getItems().remove(item);
	}

	@Override
	public final ListItemView.ItemCollection getItems() {
		return this.mItems;
	}

	@Override
	public GroupItem setClickable(boolean clickable) {
		super.setClickable(clickable);
		return this;
	}

	@Override
	public GroupItem setEnable(boolean enabled) {
		// Unlike most setters, this one does not re-render; it only changes the view, and it
		// builds that view first if needed.
		View v = this.getView();
		if (v != null)
			v.setEnabled(enabled);
		return this;
	}

	@Override
	public GroupItem setVisible(boolean visible) {
		View v = this.getView();
		if (v != null)
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}
}
