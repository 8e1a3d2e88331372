/*
 * Lays out one child per adapter item, each the flow's full size and placed side by side at index
 * times width, and pages between them by scrolling horizontally. A Scroller animates each snap:
 * computeScroll advances it while it runs, and onLayout jumps straight to the current page only
 * once it has finished. Interception starts a drag past the touch slop, the drag follows the
 * finger within the first and last page, and release snaps to a neighbour past a quarter width.
 * Any adapter data change rebuilds every child.
 */
package com.elrilio.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Shows its adapter's views side by side, one screen each. A swipe past a quarter of the width or
 * setSelection switches the screen; its FlowIndicator hears of every switch and scroll.
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface FlowIndicator {
		void setViewFlow(ViewFlow view);

		void onSwitched(View view, int position);

		void onScrolled(int h, int v, int oldh, int oldv);
	}

	public interface TitleProvider {
		String getTitle(int position);
	}

	/**
	 * getIconResId gives the icon resource id for a position, 0 for none.
	 */
	public interface IconProvider {
		int getIconResId(int position);
	}

	public interface OnAdapterChangedListener {
		void onChanged();
	}

	private final Scroller mScroller;
	private final int mTouchSlop;
	private Adapter mAdapter;
	private FlowIndicator mIndicator;
	private OnAdapterChangedListener mOnAdapterChangedListener;
	private int mCurrent;
	private float mDownX, mLastX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Binds the indicator both ways, through its setViewFlow.
	 */
	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		indicator.setViewFlow(this);
	}

	public void setOnAdapterChangedListener(OnAdapterChangedListener l) {
		mOnAdapterChangedListener = l;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Unregistering the old adapter first stops its data changes from rebuilding this flow.
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(mObserver);
		// Reset before rebuild so a new adapter starts at its first page.
		mCurrent = 0;
		rebuild();
	}

	private void rebuild() {
		removeAllViewsInLayout();
		int count = mAdapter != null ? mAdapter.getCount() : 0;
		// Every item's view is created afresh with a null convertView, so no view is reused across
		// rebuilds.
		for (int i = 0; i < count; i++)
			addViewInLayout(mAdapter.getView(i, null, this), -1, generateDefaultLayoutParams(), true);
		// Clamps the page to the new count; with no items count - 1 is -1 and the outer max makes
		// it 0.
		mCurrent = Math.max(0, Math.min(mCurrent, count - 1));
		requestLayout();
		invalidate();
		if (mOnAdapterChangedListener != null)
			mOnAdapterChangedListener.onChanged();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mCurrent);
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrent;
	}

	@Override
	public void setSelection(int position) {
		snapTo(position);
	}

	/**
	 * Scrolls to the page, kept within the pages, and tells the indicator if the page changed.
	 */
	private void snapTo(int page) {
		// Example: with 3 pages a request for 5 becomes 2 and -1 becomes 0; with no pages the
		// result is 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		boolean changed = page != mCurrent;
		mCurrent = page;
		// Scrolls from the current position to page times width over 300 ms; e.g. width 480, page
		// 2 and scrollX 500 give dx 460.
		mScroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, 300);
		invalidate();
		if (changed && mIndicator != null)
			mIndicator.onSwitched(getSelectedView(), page);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured exactly at the flow's own size, so every page fills one screen.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * w, 0, i * w + w, b - t);
		// Jumping only when no animation runs keeps a snap in flight from being cut short by a
		// layout pass.
		if (mScroller.isFinished())
			scrollTo(mCurrent * w, 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null)
			mIndicator.onScrolled(h, v, oldh, oldv);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			// A down during a running snap is intercepted at once so the user can catch the moving
			// page.
			mDragging = !mScroller.isFinished();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap so the drag continues from where the page is now.
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int max = Math.max(getChildCount() - 1, 0) * getWidth();
			// Moves by the finger's change since the last event, clamped to 0..(count-1)*width;
			// with 3 pages of 480 the range is 0..960.
			scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastX - ev.getX()))), 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = ev.getX() - mDownX;
			// Example: width 480 gives a threshold of 120; dx 150 goes back a page, dx -150 goes
			// forward, anything between stays, and snapTo clamps at the ends.
			snapTo(dx > getWidth() / 4 ? mCurrent - 1 : dx < -getWidth() / 4 ? mCurrent + 1 : mCurrent);
			mDragging = false;
			break;
		}
		return true;
	}
}
