/*
 * Lays out items as square buttons along a horizontal bar and moves the ones that don't fit, or
 * aren't shown as actions, into a drop-down PopupWindow opened by a trailing overflow ImageView.
 * invalidate(boolean) rebuilds the split from scratch: it detaches the overflow button and every
 * item view, refills the bar up to a limit derived from screen size and bar height, and puts the
 * rest into the popup's vertical list. The overflow button is added back only when that list is
 * not empty. The inner ItemCollection triggers this after adds, removes and clears, and moves each
 * added item's ownership to this bar. In edit mode init builds none of the helper views, so
 * invalidate returns without doing anything.
 */
package com.elrilio.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.elrilio.BaseCollection;
import com.elrilio.Converter;
import com.elrilio.Environment;
import com.elrilio.R;
import com.elrilio.widget.ViewHelper;

public class ToolBar extends LinearLayout implements BaseListItemView.IOwnerView {
	/**
	 * Anonymous subclass whose init override runs from the ListItemThemes constructor, so
	 * backgroundId is the only value that differs from the defaults.
	 */
	public static ListItemThemes THEME_LIGHT = new ListItemThemes() {
		public void init (){
			backgroundId = R.drawable.dialog_full_holo_light;
		}
	};
	@TargetApi(11)
	public ToolBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public ToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public ToolBar(Context context) {
		super(context);

		init();
	}

	/**
	 * All three stay null in edit mode, because init skips building them.
	 */
	ImageView ivMore;
	PopupWindow mPopupWindow;
	LinearLayout mMoreContentView;

	/**
	 * Shows the overflow popup directly below the overflow button, with no offset.
	 */
	OnClickListener mOnMoreClick = new OnClickListener() {

		@Override
		public void onClick(View view) {	
			mPopupWindow.showAsDropDown(ivMore, 0, 0);
		}
	};

	void init() {

		if (!this.isInEditMode()) {
			
			ivMore = new ImageView(getContext());
			ivMore.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ivMore.setOnClickListener(mOnMoreClick);
			ivMore.setBackgroundResource(R.drawable.bg_trans_selector);
			ivMore.setImageResource(R.drawable.ic_menu_moreoverflow_normal_holo_light);			
			
			mMoreContentView = new LinearLayout(getContext());
			mMoreContentView.setOrientation(LinearLayout.VERTICAL);
			
			ScrollView sv = new ScrollView(getContext());
			
			// s is 200dp in pixels, so the popup list is at least 200dp wide and 40dp tall; at a
			// density of 2 that is 400 by 80 pixels.
			int s = Converter.DpToPx(getResources(), 200); 
			sv.setMinimumHeight(s/5);
			sv.setMinimumWidth(s);
			sv.addView(mMoreContentView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			mPopupWindow = new PopupWindow(getContext());
			mPopupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setOutsideTouchable(true);
			
			mPopupWindow.setContentView(sv);
			
			// Replaces the field default THEME_MENU_LIGHT with THEME_LIGHT; setTheme only stores
			// the value.
			this.setTheme(THEME_LIGHT);
		}

	}

	@Override
	public BaseListItemView.ITopOwnerView getTopOwnerView() {
		return this;
	}

	@Override
	public final LinearLayout getChildrenContentView() {
		return mMoreContentView;
	}
	
	
	/**
	 * Uses the measured bar height, or 41dp before the first measure. For example, a smaller
	 * screen side of 1080 px and a height of 123 px give 0.4 × 1080 / 123 = 3.5, which truncates
	 * to 3.
	 */
	int measureMaxItem(){
		int h = this.getMeasuredHeight();
		
		if (h <= 0 )
			h = Converter.DpToPx(this.getResources(), 41);
		
		// how many bar-height items fit into 40% of the smaller screen side
		return (int) (0.4f * Environment.getScreenSize(this.getContext()).getMin() / h);
	}
	
	/**
	 * Re-entry guard: a call to invalidate made while one is already running returns at once, and
	 * the finally block always clears the flag.
	 */
	boolean inValidate = false;
	
	BaseCollection<Item> mMoreItems = new BaseCollection<Item>();
	@Override
	public void invalidate(boolean children) {
		
		
		if (inValidate)
			return;
		
		inValidate = true;
		try {
			ListItemThemes t = getTheme();
						
			
			if (ivMore == null || t == null)
				return;
			
			int i = 0;
			
			// One slot is held back for the overflow button. With measureMaxItem at 3, at most two
			// items go on the bar; at 1 or below, none do.
			int maxItem = measureMaxItem() - 1;
					

			// Square side for bar items: 41dp before the first measure.
			int size = this.getMeasuredHeight() > 0 ? this.getMeasuredHeight() : Converter.DpToPx(this.getResources(), 41);
			
			// Clears the previous split before rebuilding by detaching the overflow button and
			// emptying the overflow list; each item view is detached inside the loop.
			ViewHelper.removeChildView(ivMore);
			mMoreItems.clear();
			

			// items that don't fit on the bar go into the overflow popup
			for (Item item : getItems()) {

				View v = item.getView();
				
				// A missing view ends the whole run: later items are neither placed nor listed for
				// the overflow, and the overflow button is not re-added.
				if (v == null)
					return;

				ViewHelper.removeChildView(v);
				
				// getChildCount counts what is already on the bar, so items fill it in collection
				// order until the limit; items that are not shown as actions always go to the
				// overflow.
				if (maxItem > 0 && getChildCount() < maxItem && item.isShowAsAction()){
					this.addView(v,size,size );
				}
				else {
					mMoreItems.add(item);
				}
				
			}

			for (i=0;i<mMoreItems.size();i++){
				Item item = mMoreItems.get(i);
				
				View itemView = item.getView();
				
				ViewHelper.addChildView(mMoreContentView, itemView);
				
			}
					
			// The overflow button goes last, and only when the popup holds at least one view.
			if (mMoreContentView.getChildCount() > 0){
				this.addView(ivMore, size,size);
			}
			
		} finally {
			inValidate = false;
		}
	}

	@Override
	public void removeItem(Object item) {
		getItems().remove(item);
	}

	ItemCollection mItems = new ItemCollection(this);

	@Override
	public final ItemCollection getItems() {
		return mItems;
	}

	BaseListItemView.OnItemClickListener mOnItemClickListener;

	@Override
	public void onItemClick(BaseListItemView.IItem item) {
		if (mOnItemClickListener != null)
			mOnItemClickListener.onClick(this, item);
		// Dismisses the overflow popup after every click, whether the item sat on the bar or in
		// the popup.
		mPopupWindow.dismiss();
	}

	ListItemThemes mTheme = BaseListItemView.THEME_MENU_LIGHT;

	@Override
	public ListItemThemes getTheme() {
		return mTheme;
	}

	@Override
	public void setTheme(ListItemThemes theme) {
		// Stores the theme without re-running layout; invalidate returns early while the theme is
		// null.
		mTheme = theme;
	}

	@Override
	public final void setOnItemClickListener(BaseListItemView.OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	/**
	 * A non-static inner class; mOwner is the bar handed in by the field initializer.
	 */
	public class ItemCollection extends ListItemCollection<Item> {

		private static final long serialVersionUID = 1L;

		ItemCollection(BaseListItemView.IOwner owner) {
			super(owner);
		}

		@Override
		public void clear() {
			// After the collection is emptied, the owner's content view (the popup list) is
			// emptied too and layout is re-run.
			super.clear();

			if (mOwner != null && mOwner.getChildrenContentView() != null) {
				mOwner.getChildrenContentView().removeAllViews();
				removeAllViews();
				mOwner.invalidate(true);
			}

		}

		@Override
		protected boolean onAdding(Object... items) {

			// Each incoming item is first removed from any previous owner, so an item belongs to
			// only one owner at a time. Every element must be an Item, or the cast throws.
			if (items != null && items.length > 0) {

				for (Object obj : items) {
					Item item = (Item) obj;
										
					if (item.mOwner != null)
						item.mOwner.removeItem(item);
					
					item.mOwner = mOwner;
				}
			}
			return true;
			
		}

		@Override
		protected void onAdded(Object... items) {

			for (Object obj : items) {
				Item item = (Item) obj;

				// New items are validated before the owner re-runs its layout, so their views are
				// current when they are placed.
				item.invalidate();
			}

			mOwner.invalidate(true);
		}

		@Override
		protected void onRemoved(Object... items) {
			
			if (mOwner != null){
				for (Object obj : items) {
					Item item = (Item) obj;
					// Removed items' views are detached from the bar or the popup before
					// invalidate(false) re-splits the remaining items.
					ViewHelper.removeChildView(item.getView()); 
					
				}
				
				mOwner.invalidate(false);
			}
		}


	}

}
