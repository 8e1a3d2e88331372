/*
 * Builds a themed popup list of selectable text rows, with an optional area of custom views below
 * the rows, all inside a ScrollView. Each row is stored in both mItems and mPopupContent in the
 * same order, so list indexes match screen order. Clicking a row selects it, which dismisses the
 * popup and notifies the OnSelectedListener, except when nothing was selected before. The first
 * row added becomes the selection silently, so a selection exists from then on until the selected
 * row is removed or clear is called. The Themes object decides the popup background.
 */
package com.elrilio.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnozo.apps.R;
import com.elrilio.Converter;

import java.util.ArrayList;

public class PopupMenu extends PopupWindow {
	public static Themes THEME_LIGHT = new Themes("TITLE_VIEW_LIGHT");
	public static Themes THEME_DARK = new Themes("TITLE_VIEW_DARK");

	static {
		THEME_DARK.popupBackgroundResId = R.drawable.dialog_bottom_dark;
		THEME_LIGHT.popupBackgroundResId = R.drawable.dialog_bottom_light;
	}

	static {
		THEME_DARK.itemPopupBackgroundResId = R.drawable.bg_menu_item_light_selector;
		THEME_LIGHT.itemPopupBackgroundResId = R.drawable.bg_menu_item_dark_selector;
	}

	/**
	 * Named set of background resource ids and drawables. THEME_LIGHT and THEME_DARK are shared
	 * static instances, so any menu that reads their public fields afterwards sees changes made to
	 * them.
	 */
	public static class Themes {
		String name;
		public Drawable itemPopupBackgroundDrawable;
		public int itemPopupBackgroundResId;
		public int itemTabBackgroundResId = R.drawable.bg_tab_trans_selector;
		public Drawable itemTabBackgroundDrawable;
		public Drawable popupBackgroundDrawable;
		public int popupBackgroundResId;

		public Themes(String name) {
			this.name = name;
		}

		/**
		 * Copies the ids as they are, but builds new drawables from each constant state, so the
		 * clone never holds the source's drawable instances.
		 */
		public Themes cloneInstance(String name) {
			Themes instance = new Themes(name);
			instance.popupBackgroundResId = popupBackgroundResId;
			instance.itemTabBackgroundResId = itemTabBackgroundResId;
			instance.itemPopupBackgroundResId = itemPopupBackgroundResId;
			instance.itemPopupBackgroundDrawable = itemPopupBackgroundDrawable != null ? itemPopupBackgroundDrawable
					.getConstantState().newDrawable() : null;
			instance.itemTabBackgroundDrawable = itemTabBackgroundDrawable != null ? itemTabBackgroundDrawable
					.getConstantState().newDrawable() : null;
			instance.popupBackgroundDrawable = popupBackgroundDrawable != null ? popupBackgroundDrawable
					.getConstantState().newDrawable() : null;
			return instance;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public class ItemView extends TextView {
		private PopupMenu mTitleView;

		/**
		 * titleId serves as both the view id and the string resource for the row's text.
		 */
		ItemView(PopupMenu titleActionView, int titleId) {
			this(titleActionView, "");
			setId(titleId);
			setText(titleId);
		}

		ItemView(PopupMenu titleActionView, CharSequence item) {
			super(titleActionView.getContext());
			mTitleView = titleActionView;
			setTextSize(12);
			setText(item);
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}

		public final PopupMenu getMenu() {
			return mTitleView;
		}
	}

	public interface OnSelectedListener {
		void onSelected(PopupMenu menu, ItemView v);
	}

	private ArrayList<ItemView> mItems = new ArrayList<ItemView>();

	Context mContext;
	private LinearLayout mCustomLayout;

	public final Resources getResources() {
		return mContext.getResources();
	}

	private LinearLayout mPopupContent;

	OnSelectedListener mOnSelectedListener;

	public final Context getContext() {
		return mContext;
	}

	private ItemView mSelectedItem;

	boolean visibilitySelectedText = true;

	private void init() {

		// Wrap-content sizing makes the window fit its content, and outside touches are delivered
		// to this window so a tap elsewhere can close it.
		setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setBackgroundDrawable(ViewHelper
				.getDrawable(getResources(), getTheme().popupBackgroundResId,
						getTheme().popupBackgroundDrawable));
		mPopupContent = new LinearLayout(getContext());
		mPopupContent.setOrientation(LinearLayout.VERTICAL);
		// Keeps the row column at least 200 in Converter.DpToPx units wide, even when every label
		// is short.
		mPopupContent.setMinimumWidth(Converter.DpToPx(getResources(), 200));
		mCustomLayout = new LinearLayout(getContext());
		mCustomLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Rows sit above the custom-view area, and the ScrollView around both lets a long menu
		// scroll instead of being cut off.
		LinearLayout contentPanel = new LinearLayout(getContext());
		
		contentPanel.setOrientation(LinearLayout.VERTICAL);
		contentPanel.addView(mPopupContent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentPanel.addView(mCustomLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		ScrollView scrollView = new ScrollView(getContext());
		scrollView.addView(contentPanel);
		setContentView(scrollView);
	}

	public PopupMenu(Context context) {
		this(context, THEME_LIGHT);
	}

	/**
	 * init reads getTheme(), so mTheme must be assigned before init runs.
	 */
	public PopupMenu(Context context, Themes theme) {
		super(context);
		mContext = context;
		mTheme = theme;
		init();

	}

	public void addCustomView(View v) {
		mCustomLayout.addView(v);
	}
	public void addCustomView(View v,int width,int height) {
		mCustomLayout.addView(v,width,height);
	}
	/**
	 * setTheme repeats this row styling, so change both places together. If nothing is selected
	 * yet, the new row becomes the selection through setSelection, which also dismisses the popup
	 * and does not call the listener.
	 */
	public ItemView add(CharSequence item) {
		ItemView itemView = new ItemView(this, item);
		itemView.setBackgroundResource(R.drawable.bg_menu_item_light_selector);
		itemView.setTextColor(getResources().getColorStateList(R.drawable.txt_menu_item_selector));
		itemView.setOnClickListener(mOnItemClickListener);
		itemView.setTextSize(16);
		int t = Converter.DpToPx(getResources(), 6);
		itemView.setPadding(t,0, t, 0);
		t = Converter.DpToPx(getResources(), 41);
		itemView.setMinHeight(t);
		mItems.add(itemView);
		mPopupContent.addView(itemView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (mSelectedItem == null)
			setSelection(itemView);
		return itemView;
	}

	/**
	 * The string resource id also becomes the row's view id, so a selected row can be identified
	 * with getId.
	 */
	public ItemView add(int resId) {
		ItemView view = add(getContext().getString(resId));
		view.setId(resId);
		return view;
	}

	public ItemView getSelectedItem() {
		return mSelectedItem;
	}

	/**
	 * Returns -1 when nothing is selected, because mItems never holds null.
	 */
	public int getSelectedIndex() {
		return indexOf(mSelectedItem);
	}

	public int getCount() {
		return mItems.size();
	}

	public ItemView getItem(int index) {
		return mItems.get(index);
	}

	View.OnClickListener mOnItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setSelection((ItemView) v);
		}
	};

	/**
	 * Drops the selection without notifying the listener; views in the custom area stay.
	 */
	public final void clear() {
		mItems.clear();
		mPopupContent.removeAllViews();
		mSelectedItem = null;
	}

	/**
	 * Always dismisses the popup first. selectionChanged only records whether something was
	 * selected before, so the listener fires on every click, even a click on the row that is
	 * already selected, but not on the very first selection.
	 */
	public void setSelection(ItemView v) {
		dismiss();
		boolean selectionChanged = mSelectedItem != null;
		mSelectedItem = v;
		if (mOnSelectedListener != null && selectionChanged) {
			mOnSelectedListener.onSelected(this, mSelectedItem);
		}
	}

	/**
	 * Compares each row's text with equals and selects the first match; when nothing matches, the
	 * selection and the popup stay as they are.
	 */
	public void setSelection(CharSequence item) {
		for (ItemView v : mItems) {
			if (v.getText().equals(item)) {
				setSelection(v);
				break;
			}
		}
	}

	/**
	 * An out-of-range index throws IndexOutOfBoundsException from ArrayList.get.
	 */
	public final void setSelection(int index) {
		setSelection(mItems.get(index));
	}

	/**
	 * Removing the selected row clears the selection without a callback and does not choose
	 * another row. Returns false if the row was not in the list.
	 */
	public final boolean remove(ItemView item) {
		mPopupContent.removeView(item);
		if (item == mSelectedItem)
			mSelectedItem = null;
		return mItems.remove(item);
	}

	public final ItemView remove(int index) {
		ItemView item = mItems.get(index);
		remove(item);
		return item;
	}

	public final int indexOf(ItemView v) {
		return mItems.indexOf(v);
	}

	public final int getChildCount() {
		return mItems.size();
	}

	/**
	 * A null theme keeps the current theme. Only the popup background follows the theme; each row
	 * gets the same fixed styling that add applies, whatever the theme.
	 */
	@SuppressWarnings("deprecation")
	public void setTheme(Themes theme) {
		if (theme != null) {
			mTheme = theme;
		}
		setBackgroundDrawable(ViewHelper
				.getDrawable(getResources(), getTheme().popupBackgroundResId,
						getTheme().popupBackgroundDrawable));
		ItemView itemView;
		int t = Converter.DpToPx(getResources(), 6);
		for(int i=0;i<mItems.size();i++){
			itemView = mItems.get(i);
			itemView.setBackgroundResource(R.drawable.bg_menu_item_light_selector);
			itemView.setTextColor(getResources().getColorStateList(R.drawable.txt_menu_item_selector));
			itemView.setOnClickListener(mOnItemClickListener);
			itemView.setTextSize(16);
			itemView.setPadding(t, 0, t, 0);
			itemView.setMinHeight(Converter.DpToPx(getResources(), 41));
		}
	}

	private Themes mTheme = THEME_LIGHT;

	/**
	 * Falls back to THEME_LIGHT when mTheme is null.
	 */
	public final Themes getTheme() {
		if (mTheme == null)
			mTheme = THEME_LIGHT;
		return mTheme;
	}


	public void setOnSelectedListener(OnSelectedListener listener) {
		mOnSelectedListener = listener;
	}

	
}
