/*
 * Shows one clickable text tab per page of a bound PageView inside a horizontally scrolling strip,
 * and keeps the pager and the highlighted tab in step. refresh rebuilds every tab from the pager's
 * adapter, and it runs again whenever the pager reports a new adapter. A tab click and a page
 * selection from the pager both go through setCurrentItem, which moves the pager, marks the
 * matching tab selected and posts a scroll that centers that tab. Page events from the pager are
 * also forwarded to an optional outside listener.
 */
package com.elrilio.widget.pageview.indicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnozo.apps.R;
import com.elrilio.Margin;
import com.elrilio.widget.PageView;
import com.elrilio.widget.ViewHelper;

/**
 * This widget implements the dynamic action bar tab behavior that can change
 * across different configurations or circumstances.
 */
public class TabPageIndicator extends HorizontalScrollView implements IPageIndicator {
	/**
	 * Title text used when no title is provided by the adapter.
	 */
	private static final CharSequence EMPTY_TITLE = "";

	/**
	 * Interface for a callback when the selected tab has been reselected.
	 */
	public interface OnTabReselectedListener {
		/**
		 * Callback when the selected tab has been reselected.
		 * 
		 * @param position
		 *            Position of the current center item.
		 */
		void onTabReselected(int position);
	}

	/**
	 * Pending runnable that centers the selected tab. It is kept so that a newer request can
	 * cancel it and so that detach and re-attach can remove or re-post it. It is cleared once it
	 * runs.
	 */
	private Runnable mTabSelector;

	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	private PageView mViewPager;
	private int mMaxTabWidth;
	/**
	 * Last index passed to setCurrentItem. It is stored even when no tab exists at that index, and
	 * refresh clamps it to the last page.
	 */
	private int mSelectedTabIndex;
	private OnTabReselectedListener mTabReselectedListener;
	/**
	 * Holds the tabs as its children. Child i is the tab for page i after a refresh.
	 */
	private final IcsLinearLayout mTabLayout;

	private class TabView extends TextView {
		/**
		 * Page position given to this tab when it is created. The click listener reads it to find
		 * which page to show.
		 */
		private int mIndex;

		public TabView(Context context) {
			super(context, null, R.attr.vpiTabPageIndicatorStyle);
		}

		public int getIndex() {
			return mIndex;
		}
	}

	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TabView tabView = (TabView) view;
			final int newSelected = tabView.getIndex();
			// The reselect callback fires only when the clicked tab is already the selected one.
			// setCurrentItem still runs after it.
			if (newSelected == mSelectedTabIndex && mTabReselectedListener != null)
				mTabReselectedListener.onTabReselected(newSelected);
			setCurrentItem(newSelected);
		}
	};

	private PageView.OnAdapterChangedListener mOnAdapterChanged = new PageView.OnAdapterChangedListener() {
		@Override
		public void onAdapterChanged() {
			refresh();
		}
	};

	/**
	 * Zero width with weight 1 makes the tabs split the strip's width equally. One params object
	 * is shared by every tab.
	 */
	private LinearLayout.LayoutParams mTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,
			1);
	private Margin mTabPadding = new Margin(6, 4, 6, 4);

	private ColorStateList mTabTextColorStateList = null;
	private Drawable mTabBackground = null;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Default text colors and background are loaded once here, and each new tab takes them
		// from these fields.
		mTabTextColorStateList = getContext().getResources().getColorStateList(R.drawable.txt_tab_light_selector);
		mTabBackground = getContext().getResources().getDrawable(R.drawable.bg_tab_light_selector);
		mTabLayout = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
		addView(mTabLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}

	/**
	 * Cancels any pending centering before posting a new one, so only the latest request scrolls.
	 * Posting delays the measurement until tab widths are known.
	 */
	private void animateToTab(final int position) {
		final View tabView = mTabLayout.getChildAt(position);
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				// Centers the tab: its left edge minus half the spare width. Example: a tab at
				// left 300 that is 100 wide, in a 400-wide strip, gives 300 - (400 - 100) / 2 =
				// 150.
				final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A centering request that was removed on detach is still held in the field, so it runs
		// once the view is attached again.
		if (mTabSelector != null) {
			// Re-post the selector we saved
			post(mTabSelector);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	/**
	 * Builds the tab with the current padding, colors and background, then inserts it at the given
	 * index using the shared layout params.
	 */
	protected void onAddTab(int index, CharSequence text, Drawable drawable) {
		TabView tabView = new TabView(getContext());
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(text);
		tabView.setGravity(Gravity.CENTER);
		ViewHelper.setPadding(tabView, mTabPadding);
		tabView.setTextColor(mTabTextColorStateList);
		ViewHelper.setBackground(tabView, mTabBackground);
		tabView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		tabView.setMinimumWidth(41);
		mTabLayout.addView(tabView, index, mTabLayoutParams);
	}

	public final void addTab(CharSequence text) {
		// Appends the tab at the end. A resource id of 0 means the tab gets no icon, because of
		// the resId > 0 check below.
		addTab(mTabLayout.getChildCount(), text, 0);
	}

	public final void addTab(CharSequence text, int resId) {
		addTab(mTabLayout.getChildCount(), text, resId);
	}

	public final void addTab(int index, CharSequence text, int resId) {
		Drawable drawable = resId > 0 ? getContext().getResources().getDrawable(resId) : null;
		onAddTab(index, text, drawable);
	}

	public void setTabLayoutParams(LinearLayout.LayoutParams params) {
		this.mTabLayoutParams = params;
		// Existing tabs get the new params. Tabs added later also pick them up from the field.
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			View v = mTabLayout.getChildAt(i);
			if (v instanceof TabView) {
				v.setLayoutParams(mTabLayoutParams);
			}
		}
	}

	/**
	 * 设置Tab的填充，默认为6,4,6,4
	 */
	public void setTabPadding(Margin padding) {
		this.mTabPadding = padding;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			View v = mTabLayout.getChildAt(i);
			if (v instanceof TabView) {
				ViewHelper.setPadding(v, padding);
			}
		}
	}

	public LinearLayout.LayoutParams getTabLayoutParams() {
		return mTabLayoutParams;
	}

	public Margin getTabPadding() {
		return mTabPadding;
	}

	public void setTabTextColor(ColorStateList colors) {
		this.mTabTextColorStateList = colors;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			View v = mTabLayout.getChildAt(i);
			if (v instanceof TabView) {
				((TabView) v).setTextColor(colors);
			}
		}
	}

	public void setTabBackground(Drawable drawable) {
		this.mTabBackground = drawable;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			View v = mTabLayout.getChildAt(i);
			if (v instanceof TabView) {
				ViewHelper.setBackground(v, drawable);
			}
		}
	}

	public void setTabBackground(int r) {
		setTabBackground(getResources().getDrawable(r));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Syncs the tab highlight before forwarding, so an outside listener sees the tabs already
		// updated.
		setCurrentItem(position);
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void setPageView(PageView view) {
		// Binding the same pager again does nothing and skips the rebuild. Otherwise the old
		// pager's listeners are cleared before the new ones are set.
		if (mViewPager != view) {
			if (mViewPager != null) {
				mViewPager.setOnPageChangeListener(null);
				mViewPager.setOnAdapterChangedListener(null);
			}
			mViewPager = view;
			if (mViewPager != null) {
				mViewPager.setOnPageChangeListener(this);
				mViewPager.setOnAdapterChangedListener(mOnAdapterChanged);
			}
			refresh();
		}
	}

	@Override
	public final void refresh() {
		// Tabs are cleared first, so a missing pager, a missing adapter or an empty adapter leaves
		// the strip empty.
		mTabLayout.removeAllViews();
		if (mViewPager == null) {
			return;
		}
		final PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null || adapter != null && 0 == adapter.getCount()) {
			return;
		}

		IconPagerAdapter iconAdapter = null;
		if (adapter instanceof IconPagerAdapter) {
			iconAdapter = (IconPagerAdapter) adapter;
		}

		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				// A missing title becomes the page index as text, for example "3" for page 3.
				title = EMPTY_TITLE + String.valueOf(i);
			}
			int resId = 0;
			if (iconAdapter != null) {
				resId = iconAdapter.getIconResId(i);
			}
			addTab(i, title, resId);
		}

		// Keeps the selection in range after pages are removed. Example: a stored index of 5 with
		// 3 pages becomes 2.
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	@Override
	public void setPageView(PageView view, int initialPosition) {
		setPageView(view);
		// Runs after setPageView's refresh, so the initial position replaces the clamped index.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
		}

		final int tabCount = mTabLayout.getChildCount();
		// Every tab is deselected except the one at item. An out-of-range item leaves none
		// selected and triggers no scroll.
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabLayout.getChildAt(i);
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			if (isSelected) {
				animateToTab(item);
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

}
