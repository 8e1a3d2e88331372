/*
 * Keeps a tree of items that apply resource ids for background, text, text colour and text size to
 * views of an activity reached through RenResources. Leaf items name a view by an id path. Group
 * items hold children and pass down any value a child leaves at zero or below, except the text id.
 * Setting a value, adding an item or calling notifyConfigChanged re-runs update, which walks
 * groups recursively and styles each leaf's view at once.
 */
package com.elrilio.app;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrilio.ArrayHelper;
import com.elrilio.BaseCollection;
import com.elrilio.Converter;
import com.elrilio.Security;
import com.elrilio.widget.ViewHelper;

public class ThemeConfig {
	RenResources mResources;
	ItemCollection mItems = new ItemCollection();
	String name;

	ThemeConfig(RenResources res, String name) {
		this.mResources = res;
		this.name = name;
	}

	public RenResources getResources() {
		return mResources;
	}

	public String getName() {
		return this.name;
	}

	public String getQualityName() {
		// Derived from the name with Security.toMD5, so equal names give equal values.
		return Security.toMD5(this.name);
	}

	public class Item {
		private Item mParent;
		private ThemeConfig mOwner;
		private ItemCollection mItems = new ItemCollection();
		private int mBackgroundId;

		private int mTextColorId;

		private int mTextId;
		private float mTextSize;
		private Object mTag;

		private int[] mViewId;

		/**
		 * A child item has no owner of its own and reaches the ThemeConfig through its parent,
		 * while a top-level item holds the owner directly.
		 */
		Item(Item parent) {
			this.mParent = parent;
		}

		Item(ThemeConfig owner) {
			this.mOwner = owner;
		}

		/**
		 * An item with no ids, or with any children, counts as a group, so its own view path is
		 * not applied in update; for example, ids {R.id.a} plus one child styles only the child.
		 */
		public final boolean isGroup() {
			return this.mViewId == null
					|| (mViewId != null && this.mViewId.length == 0)
					|| (mItems != null && mItems.size() > 0);
		}

		public void update() {
			if (this.isGroup()) {
				for (Item item : this.getItems()) {
					item.update();
				}
			} else {
				// ids[0] is looked up in the activity. Each later entry is first tried as an id
				// under the current view; failing that, -1 moves to the parent, and an in-range
				// value picks that child index. An entry matching none of these leaves the current
				// view unchanged. Example: {R.id.header, 1} gives header's second child when
				// nothing under header has id 1. A path whose view is missing applies nothing.
				int[] ids = this.getViewId();
				if (!ArrayHelper.isNullOrEmpty(ids)) {
					RenResources resources = this.getOwner().getResources();
					View v = resources.getActivity().findViewById(ids[0]);
					for (int i = 1; v != null && i < ids.length; i++) {
						int id = ids[i];
						View child = v.findViewById(id);
						if (child != null) {
							v = child;
						} else {
							if (id == -1) {// -1 steps up to the parent view
								v = (View) v.getParent();
							} else {
								if (v instanceof ViewGroup && id >= 0
										&& id < ((ViewGroup) v).getChildCount()) {
									v = ((ViewGroup) v)
											.getChildAt(ids[i]);
								}
							}
						}
					}
					if (v != null) {
						int b = getBackgroundId(), t = getTextId(), tc = getTextColorId();
						float ts = this.getTextSize();
						// The background is set only when the id, after inheritance from
						// ancestors, is above zero.
						if (b > 0) {
							ViewHelper.setBackground(v, b, null);
						}
						if (v instanceof TextView) {
							TextView tv = (TextView) v;
							tv.setText(ThemeConfig.this.getResources().getText(
									t, ""));
							// Without a colour id on the item or an ancestor, the text colour is
							// reset to black.
							tv.setTextColor(tc > 0 ? resources
									.getColorStateList(tc) : Converter
									.toColorStateList(Color.BLACK));
							// Sizes are in pixels. Values under 10sp converted to pixels,
							// including an unset 0, leave the view's size as it is. Example: if
							// 10sp converts to 20px, 15 is ignored and 24 is applied.
							if (ts >= Converter.SpToPx(resources, 10)) {
								tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
							}
						}
					}
				}
			}

		}

		public final ItemCollection getItems() {
			return mItems;
		}

		public final int[] getViewId() {
			return mViewId;
		}

		public Item setViewId(int... viewId) {
			this.mViewId = viewId;
			this.update();
			return this;
		}

		public final int getBackgroundId() {
			return mBackgroundId <= 0 && this.getParent() != null ? this
					.getParent().getBackgroundId() : mBackgroundId;
		}

		public Item setBackgroundId(int backgroundId) {
			this.mBackgroundId = backgroundId;
			this.update();
			return this;
		}

		public final int getTextColorId() {
			return mTextColorId <= 0 && this.getParent() != null ? this
					.getParent().getTextColorId() : mTextColorId;
		}

		public Item setTextColorId(int textColorResId) {
			this.mTextColorId = textColorResId;
			this.update();
			return this;
		}

		/**
		 * Unlike the other getters, the text id is not inherited from the parent.
		 */
		public final int getTextId() {
			return mTextId;
		}

		public Item setTextId(int textResId) {
			this.mTextId = textResId;
			this.update();
			return this;
		}

		public final float getTextSize() {
			return mTextSize <= 0 && this.getParent() != null ? this
					.getParent().getTextSize() : mTextSize;
		}

		public Item setTextSize(float textSize) {
			this.mTextSize = textSize;
			this.update();
			return this;
		}

		public final Object getTag() {
			return this.mTag;
		}

		public Item setTag(Object tag) {
			this.mTag = tag;
			return this;
		}

		public final Item getParent() {
			return this.mParent;
		}

		public final ThemeConfig getOwner() {
			Item p = this.getParent();
			return p != null ? p.getOwner() : this.mOwner;
		}

		public Item addItem(int... viewId) {
			// setViewId already runs update before the item is added to the list.
			Item item = new Item(this).setViewId(viewId);
			mItems.add(item);
			return item;
		}

		public Item addGroupItem(int backgroundId, int textColorId,
				float textSize) {
			// Fields are set directly, bypassing the setters and their update calls.
			Item item = new Item(this);
			item.mBackgroundId = backgroundId;
			item.mTextColorId = textColorId;
			item.mTextSize = textSize;
			mItems.add(item);
			return item;
		}
	}

	public class ItemCollection extends BaseCollection<Item> {
		private static final long serialVersionUID = 1L;

		@Override
		protected void onAdded(Object... item) {
			super.onAdded(item);
			for (int i = 0; i < item.length; i++) {
				((Item) item[i]).update();
			}
		}
	}

	public Item addItem(int... viewId) {
		Item item = new Item(this).setViewId(viewId);
		mItems.add(item);
		return item;
	}

	public Item addGroupItem(int backgroundId, int textColorId, float textSize) {
		Item item = new Item(this);
		item.mBackgroundId = backgroundId;
		item.mTextColorId = textColorId;
		item.mTextSize = textSize;
		mItems.add(item);
		return item;
	}

	public int size() {
		return mItems.size();
	}

	public Item getItem(int index) {
		return mItems.get(index);
	}

	public void clear() {
		mItems.clear();
	}

	/**
	 * Re-applies every top-level item, and groups pass the call on to their children.
	 */
	public void notifyConfigChanged() {
		for (Item item : mItems) {
			item.update();
		}
	}

}
