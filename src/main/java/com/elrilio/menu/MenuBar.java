/*
 * A vertically scrolling menu: a ScrollView wraps one vertical LinearLayout holding a hidden
 * horizontal header row, a ListItemView content area, and a hidden horizontal bottom row. The
 * header and bottom rows start as GONE, so callers fill them through getHeaderView and
 * getBottomView and make them visible themselves. Item access, themes, clicks and invalidation are
 * all forwarded to the content view, which is built with this MenuBar as its top owner.
 */
package com.elrilio.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class MenuBar extends ScrollView implements BaseListItemView.ITopOwnerView {

	@TargetApi(11)
	public MenuBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MenuBar(Context context) {
		super(context);
		init();
	}

	LinearLayout mHeaderView;

	LinearLayout mBottomView;

	void init() {
		
		LinearLayout l = new LinearLayout(getContext());
		l.setOrientation(LinearLayout.VERTICAL);
		
		mHeaderView = new LinearLayout(getContext());
		mHeaderView.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderView.setVisibility(View.GONE);		
		l.addView(mHeaderView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		// ContentView passes this MenuBar to the ListItemView top-owner constructor, which is what
		// lets getOwnerView cast it back to MenuBar.
		mContentView = new ContentView(this);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		mContentView.setTheme(ListItemView.THEME_MENU_LIGHT);
		
		// Zero height with weight 1 lets the content take whatever height the header and bottom
		// rows leave.
		l.addView(mContentView,new LinearLayout.LayoutParams ( LayoutParams.MATCH_PARENT,0,1));
		
		mBottomView = new LinearLayout(getContext());
		mBottomView.setOrientation(LinearLayout.HORIZONTAL);
		mBottomView.setVisibility(View.GONE);
		l.addView(mBottomView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		// A ScrollView holds a single child, so all three sections live in this one wrapper.
		this.addView(l,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
	}

	public final LinearLayout getHeaderView() {
		return mHeaderView;
	}

	public final LinearLayout getBottomView() {
		return mBottomView;
	}

	ContentView mContentView;

	@Override
	public final ContentView getChildrenContentView() {
		return mContentView;
	}

	@Override
	public void invalidate(boolean children) {

		// Skips forwarding while the content view has not been built yet.
		if (getChildrenContentView() != null)
			getChildrenContentView().invalidate(children);
	}

	
	@Override
	public void removeItem(Object item) {
		getChildrenContentView().removeItem(item);
	}

	@Override
	public final ListItemView.ItemCollection getItems() {
		return getChildrenContentView().getItems();
	}

	@Override
	public void onItemClick(BaseListItemView.IItem item) {
		getChildrenContentView().onItemClick(item);
	}

	@Override
	public ListItemThemes getTheme() {
		return getChildrenContentView().getTheme();
	}

	@Override
	public void setTheme(ListItemThemes theme) {
		getChildrenContentView().setTheme(theme);
	}

	@Override
	public void setOnItemClickListener(BaseListItemView.OnItemClickListener l) {
		getChildrenContentView().setOnItemClickListener(l);
	}

	public class ContentView extends ListItemView {

		public ContentView(MenuBar menuBar) {
			super(menuBar);
			// Applies the light menu theme at construction; MenuBar.init sets the same theme again
			// right after.
			setTheme(THEME_MENU_LIGHT);
		}
	
		public MenuBar getOwnerView(){
			// The cast holds because the only constructor hands this MenuBar to the top-owner
			// constructor.
			return (MenuBar) super.getTopOwnerView();
		}

	}

}
