/*
 * Paints a bar under a PageView, one page's share of the padded width wide, positioned at the
 * current page plus the scroll offset. It registers itself as the page view's page-change
 * listener, records position and offset on each scroll, and passes every callback on to an
 * optional outer listener. With fading on, mFader lowers the alpha by 25 every 30 ms, starting 300
 * ms after the pages stop moving.
 */
package com.elrilio.widget.pageview.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.elrilio.widget.PageView;

/**
 * Draws a bar under the current page, one page's share of the width wide, and moves it along
 * while the pages scroll. With fades on, the bar fades out once the pages settle.
 */
public class UnderlinePageIndicator extends View implements IPageIndicator {
	private ViewPager.OnPageChangeListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PageView mPageView;
	private boolean mFades = true;
	private int mCurrentPage;
	private float mOffset;

	private final Runnable mFader = new Runnable() {
		@Override
		public void run() {
			// Alpha falls 255, 230, and so on down to 5, then clamps at 0, where reposting stops:
			// eleven steps.
			int alpha = Math.max(mPaint.getAlpha() - 25, 0);
			mPaint.setAlpha(alpha);
			invalidate();
			if (alpha > 0)
				postDelayed(this, 30);
		}
	};

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
	}

	public void setFades(boolean fades) {
		mFades = fades;
		removeCallbacks(mFader);
		if (fades)
			postDelayed(mFader, 300);
		else {
			mPaint.setAlpha(0xFF);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mPageView != null && mPageView.getAdapter() != null ? mPageView.getAdapter().getCount() : 0;
		if (count > 0) {
			float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
			// Example: 3 pages, width 300 with no padding, page 1 at offset 0.5 put the bar from
			// 150 to 250.
			float left = getPaddingLeft() + w * (mCurrentPage + mOffset);
			canvas.drawRect(left, getPaddingTop(), left + w, getHeight() - getPaddingBottom(), mPaint);
		}
	}

	public void setPageView(PageView view) {
		// Detaching from the old page view keeps its scrolls from moving this bar.
		if (mPageView != null)
			mPageView.removeOnPageChangeListener(this);
		mPageView = view;
		if (view != null) {
			view.addOnPageChangeListener(this);
			mCurrentPage = view.getCurrentItem();
		}
		invalidate();
	}

	@Override
	public void setPageView(PageView view, int initialPosition) {
		setPageView(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// setPageView must have run first, since mPageView is used without a check.
		mPageView.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void refresh() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mListener != null)
			mListener.onPageScrolled(position, offset, offsetPixels);
		mCurrentPage = position;
		mOffset = offset;
		if (mFades) {
			removeCallbacks(mFader);
			// While the pages are displaced the bar shows fully; at offsetPixels 0 a fade is
			// scheduled instead.
			if (offsetPixels > 0)
				mPaint.setAlpha(0xFF);
			else
				postDelayed(mFader, 300);
		}
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
