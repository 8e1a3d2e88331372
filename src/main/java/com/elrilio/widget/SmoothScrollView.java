package com.elrilio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ScrollView;

/**
 * The touch listener consumes every event, so the content scrolls only through smoothScrollTo and
 * smoothScrollBy.
 */
public class SmoothScrollView extends ScrollView {
	private DecelerateInterpolator mScrollAnimationInterpolator;
	private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

	public SmoothScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SmoothScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SmoothScrollView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setVerticalScrollBarEnabled(false);
		setOnTouchListener(mOnTouchListener);
	}

	/**
	 * Smooth Scroll to position over the given duration; short durations jump directly.
	 * 
	 * @param scrollTo
	 *            - Position to scroll to
	 */
	public void smoothScrollTo(int scrollTo, long duration, Animation.AnimationListener listener) {

		// Any running animation is stopped first so two runnables never write the scroll position
		// at once.
		if (null != mCurrentSmoothScrollRunnable) {
			mCurrentSmoothScrollRunnable.stop();
		}

		// A duration of at most one frame interval jumps straight to the target and reports the
		// end at once. This also keeps mDuration above zero for the division in run.
		if (duration <= SmoothScrollRunnable.ANIMATION_DELAY) {
			scrollTo(0, scrollTo);
			if (listener != null)
				listener.onAnimationEnd(getAnimation());
		} else {
			int oldScrollY = getScrollY();
			// When the view is already at the target, nothing is posted and the listener is not
			// called.
			if (oldScrollY != scrollTo) {
				if (null == mScrollAnimationInterpolator) {
					// Default interpolator is a Decelerate Interpolator
					mScrollAnimationInterpolator = new DecelerateInterpolator();
				}

				mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollY, scrollTo, duration, listener);
				post(mCurrentSmoothScrollRunnable);
			}
		}
	}

	/**
	 * Smooth Scroll by an amount over the given duration.
	 * 
	 * @param scrollBy
	 *            - Amount to scroll by
	 */
	public void smoothScrollBy(int scrollBy, long duration, Animation.AnimationListener listener) {
		smoothScrollTo(getScrollY() + scrollBy, duration, listener);
	}

	OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Animates one scroll. It reposts itself every ANIMATION_DELAY ms until it reaches the target
	 * or is stopped, then passes the view's current Animation to the listener.
	 */
	final class SmoothScrollRunnable implements Runnable {
		static final int ANIMATION_DELAY = 10;

		private final Interpolator mInterpolator;
		private final int mScrollToY;
		private final int mScrollFromY;
		private final long mDuration;
		private Animation.AnimationListener mOnAnimationListener;

		private boolean mContinueRunning = true;
		private long mStartTime = -1;
		private int mCurrentY = -1;

		public SmoothScrollRunnable(int fromY, int toY, long duration) {
			mScrollFromY = fromY;
			mScrollToY = toY;
			mInterpolator = mScrollAnimationInterpolator;
			mDuration = duration;
		}

		public SmoothScrollRunnable(int fromY, int toY, long duration, Animation.AnimationListener listener) {
			mScrollFromY = fromY;
			mScrollToY = toY;
			mInterpolator = mScrollAnimationInterpolator;
			mDuration = duration;
			mOnAnimationListener = listener;
		}

		@Override
		public void run() {

			/**
			 * Only set mStartTime if this is the first time we're starting, else actually calculate the Y delta
			 */
			if (mStartTime == -1) {
				// The first pass only records the start time and moves nothing.
				mStartTime = System.currentTimeMillis();
			} else {

				/**
				 * Elapsed time is normalized to the range 0..1000 of the duration
				 */
				long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
				// Clamped to 0..1000 so a late frame lands exactly on the target. Example: with a
				// 300 ms duration and 150 ms elapsed, the value is 500, or 0.5. A
				// DecelerateInterpolator returns 0.75 there, so a scroll from 0 to 400 sets
				// mCurrentY to 300.
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				final int deltaY = Math.round((mScrollFromY - mScrollToY) * mInterpolator.getInterpolation(normalizedTime / 1000f));
				mCurrentY = mScrollFromY - deltaY;
				scrollTo(0, mCurrentY);
			}

			// If we're not at the target Y, keep going...
			if (mContinueRunning && mScrollToY != mCurrentY) {
				postDelayed(this, ANIMATION_DELAY);
			} else if (mOnAnimationListener != null) {
				mOnAnimationListener.onAnimationEnd(getAnimation());
			}
		}

		/**
		 * Clears the flag and removes any pending repost.
		 */
		public void stop() {
			mContinueRunning = false;
			removeCallbacks(this);
		}
	}
}
