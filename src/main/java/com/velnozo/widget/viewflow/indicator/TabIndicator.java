/*
 * Builds one TabView per page of the attached ViewFlow inside a single LinearLayout, and rebuilds
 * them whenever the flow or its adapter changes. Tab clicks and the flow's own onSwitched calls
 * both go through setSelection, which moves the selected state, keeps the flow on the same
 * position and posts a scroll that centers the chosen tab. onMeasure sets mMaxTabWidth before the
 * tabs are measured, and each TabView reads it to cap its own width. Style setters update the
 * stored defaults and every existing tab, so tabs added later match tabs already shown.
 */
package com.velnozo.widget.viewflow.indicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnozo.apps.R;
import com.elrilio.Margin;
import com.elrilio.widget.ViewFlow;
import com.elrilio.widget.ViewHelper;

/**
 * A horizontally scrollable row of tabs that shows and selects the current
 * view of a ViewFlow.
 */

public class TabIndicator extends HorizontalScrollView implements ViewFlow.FlowIndicator {
	/**
	 * Called only when the tab that is already selected is clicked again.
	 */
	private OnTabReselectedListener mTabReselectedListener;

	/**
	 * A tab that remembers its page position and obeys the width cap computed by the enclosing
	 * onMeasure.
	 */
	private class TabView extends TextView {
		private int mIndex;
		public TabView(Context context) {
			super(context, null, R.attr.vpiTabPageIndicatorStyle);
		}
		public int getIndex() { return mIndex; }
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// A tab wider than the cap is measured a second time at exactly the cap width; a cap
			// of -1 turns this off.
			if (mMaxTabWidth > 0 && getMeasuredWidth() > mMaxTabWidth)
				super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}
	/**
	 * Interface for a callback when the selected tab has been reselected.
	 */
	public interface OnTabReselectedListener {
		/**
		 * Callback when the selected tab has been reselected.
		 *
		 * @param position Position of the reselected tab.
		 */
		void onTabReselected(int position);
	}

	private static final CharSequence EMPTY_TITLE = "";

	private Runnable mTabSelector;

	/**
	 * The reselect callback fires before setSelection, and setSelection still runs after it, so a
	 * reselected tab is centered again.
	 */
	private final OnClickListener mOnTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			TabView tabView = (TabView)view;
			final int newSelected = tabView.getIndex();
			if (newSelected == mSelectedTabIndex && mTabReselectedListener != null)
				mTabReselectedListener.onTabReselected(newSelected);
			setSelection(newSelected);
		}
	};

	private final LinearLayout mTabLayout;

	/**
	 * Width 0 with weight 1 makes the tabs split the row equally when it is stretched to fill the
	 * viewport; this one instance is shared by every tab.
	 */
	private LinearLayout.LayoutParams mTabLayoutParams =
			new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1); 
	private Margin mTabPadding = new Margin(6, 4, 6, 4);
	private ColorStateList mTabTextColorStateList =	null;
	private Drawable mTabBackground = null; 

	/**
	 * Recomputed on each measure pass; -1 means no cap.
	 */
	private int mMaxTabWidth;
	/**
	 * May hold a position outside the current tabs, so every use checks it against the child count
	 * first.
	 */
	private int mSelectedTabIndex;

	private ViewFlow.TitleProvider mTitleProvider;
	private ViewFlow mViewFlow;

	public TabIndicator(Context context) {
		this(context, null);
	}

	public TabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		setHorizontalScrollBarEnabled(false);
		
		mTabTextColorStateList = getContext().getResources().getColorStateList(R.drawable.txt_tab_light_selector);
		
		 mTabBackground = getContext().getResources().getDrawable(R.drawable.bg_tab_light_selector);
		mTabLayout = new LinearLayout(context);
		// The only child of the scroll view; WRAP_CONTENT lets the row grow wider than the view so
		// it can scroll.
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
		// Only an exact width makes the row stretch to fill the view, which is when the weighted
		// tab params share that width.
		setFillViewport(lockedExpanded);

		final int childCount = mTabLayout.getChildCount();
		// Worked example: an available width of 1000 caps each tab at 400 when there are three or
		// more tabs and at 500 with two; a single tab or an UNSPECIFIED width gets no cap.
		if (childCount > 1 &&
				(widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			if (childCount > 2) {
				mMaxTabWidth = (int)(MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
			} else {
				mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		} else {
			mMaxTabWidth = -1;
		}

		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();

		// Width is compared across super.onMeasure because the centering scroll depends on the
		// view's width.
		if (lockedExpanded && oldWidth != newWidth) {
			// Recenter the tab display if we're at a new (scrollable) size.
			setSelection(mSelectedTabIndex);
		}
	}

	/**
	 * Centering is posted so it runs after layout, when the tab's left edge and width are final; a
	 * pending centering is cancelled first so that only the latest position is applied.
	 */
	private void animateToTab(final int position) {
		final View tabView = mTabLayout.getChildAt(position);
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				// Example: a tab at left 600 that is 200 wide, in a view 400 wide, scrolls to 600
				// - (400 - 200) / 2 = 500, which leaves it centered.
				final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				// Clearing the field after it runs stops onAttachedToWindow from posting a scroll
				// that has already been done.
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onDetachedFromWindow removed the pending scroll, so it is posted again once the view is
		// back in a window.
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
	 * The tab stores index as its click position and takes the current padding, text colors,
	 * background and shared layout params.
	 */
	protected void onAddTab(int index, final CharSequence name, Drawable icon) {
		final TabView tabView = new TabView(getContext());
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mOnTabClickListener);
		tabView.setText(name);
        tabView.setGravity(Gravity.CENTER_HORIZONTAL);
		ViewHelper.setPadding(tabView, mTabPadding);
		tabView.setTextColor(mTabTextColorStateList);
		ViewHelper.setBackground(tabView, mTabBackground);

		tabView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

		mTabLayout.addView(tabView, index, mTabLayoutParams);
	}

	public final void addTab(CharSequence name) {
		addTab(mTabLayout.getChildCount(), name, 0);
	}
	
	public final void addTab(CharSequence name, int iconRes) {
		addTab(mTabLayout.getChildCount(), name, iconRes);
	}

	public final void addTab(int index, CharSequence name, int iconRes) {
		// A resource id of 0 or less means the tab has no icon.
		onAddTab(index, name, iconRes > 0 ? getContext().getResources().getDrawable(iconRes) : null);
	}
	
	/**
	 * Each style setter stores the new value for tabs added later and also applies it to every tab
	 * already in the row.
	 */
	public void setTabLayoutParams(LinearLayout.LayoutParams params) {
		mTabLayoutParams = params;
		
		for (int i =0; i < mTabLayout.getChildCount(); i++) {
			View v = mTabLayout.getChildAt(i);
			if(v instanceof TabView) {
				v.setLayoutParams(mTabLayoutParams);
			}
		}
	}
	public void setTabPadding(Margin padding) {
		mTabPadding = padding;
		
		for (int i =0; i < mTabLayout.getChildCount(); i++) {
			View v = mTabLayout.getChildAt(i);
			if(v instanceof TabView) {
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
		mTabTextColorStateList = colors;
		
		for (int i =0; i < mTabLayout.getChildCount(); i++) {
			View v = mTabLayout.getChildAt(i);
			if(v instanceof TabView) {
				((TabView)v).setTextColor(colors);
			}
		}
	}
	public void setTabBackground(Drawable drawable) {
		mTabBackground = drawable;
		
		for (int i =0; i < mTabLayout.getChildCount(); i++) {
			View v = mTabLayout.getChildAt(i);
			if(v instanceof TabView) {
				ViewHelper.setBackground(v, drawable);
			}
		}
	}

	public void setTabBackground(int resId) {
		setTabBackground(getResources().getDrawable(resId));
	}
	
	public void setTitleProvider(ViewFlow.TitleProvider titleProvider) {
		mTitleProvider = titleProvider;
	}
	public ViewFlow.TitleProvider getTitleProvider() {
		return mTitleProvider;
	}
	@Override
	public void setViewFlow(ViewFlow view) {
		// Setting the same flow again does nothing; otherwise the adapter listener moves from the
		// old flow to the new one before the tabs are rebuilt.
		if(mViewFlow!=view) {
			if(mViewFlow != null) {
				mViewFlow.setOnAdapterChangedListener(null);
			}
			mViewFlow = view;
			if(mViewFlow != null) {
				mViewFlow.setOnAdapterChangedListener(mOnAdapterChanged);
			}
			refresh();
		}
	}
	/**
	 * Clears all tabs and builds them again from the flow's adapter; with no flow, or with a null
	 * or empty adapter, the row stays empty.
	 */
	public final void refresh() {
		mTabLayout.removeAllViews();

		if(mViewFlow!=null) {			
			Adapter adapter = mViewFlow.getAdapter();
			if(adapter==null || (adapter!=null  && adapter.getCount()==0)) {
				return;
			}

			CharSequence title;
			final int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				// Title source order: the title provider set on this indicator, then the adapter
				// when it is itself a TitleProvider, then an empty title.
				if(mTitleProvider!=null) {
					title = mTitleProvider.getTitle(i);
				} else {
					title = null;
				}
				if(title==null) {
					if(adapter instanceof ViewFlow.TitleProvider) {
						title = ((ViewFlow.TitleProvider)adapter).getTitle(i);
					} else {
						title = EMPTY_TITLE;
					}
				}
				// An adapter acting as a TitleProvider can return null, so that case also falls
				// back to the empty title.
				if(title==null) {
					title = EMPTY_TITLE;
				}
				// IconProvider.getIconResId gives an icon resource id here; 0 means no icon.
				addTab(i , title, (adapter instanceof ViewFlow.IconProvider ? ((ViewFlow.IconProvider)adapter).getIconResId(i) : 0));
			}
			// After a rebuild the first tab is selected, and the flow is also moved to page 0 if
			// it shows a different page.
			setSelection(0);
			requestLayout();
		}
	}

	/**
	 * The previously selected tab is cleared only if its index still exists; pos is stored even
	 * when no tab has that index, in which case no tab is marked and no scroll is posted.
	 */
	public void setSelection(int pos) {
		final int tabCount = mTabLayout.getChildCount();
		
		if(mSelectedTabIndex>=0 && mSelectedTabIndex<tabCount) {
			mTabLayout.getChildAt(mSelectedTabIndex).setSelected(false);
		}
		
		mSelectedTabIndex = pos;

		// The flow is told to change only when it shows a different page, so a call that starts
		// from the flow's own switch is not sent back to it.
		if(mViewFlow != null && mViewFlow.getSelectedItemPosition()!=pos) {
			mViewFlow.setSelection(pos);
		}

		if(mSelectedTabIndex>=0 && mSelectedTabIndex<tabCount) {
			mTabLayout.getChildAt(mSelectedTabIndex).setSelected(true);
			animateToTab(mSelectedTabIndex);
		}

	}

	@Override
	public void onSwitched(View view, int position) {
		setSelection(position);
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
	}
	
	/**
	 * Any adapter change rebuilds the tabs from scratch and reselects the first one.
	 */
	private ViewFlow.OnAdapterChangedListener mOnAdapterChanged = new ViewFlow.OnAdapterChangedListener() {
		@Override
		public void onChanged() {
			refresh();
		}
	};
	

}
