package com.elrilio.app;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MotionEvent;

/**
 * The menu pane and the content pane of SupportActivity. A drag of the closed content pane may
 * start only within the drag begin size from its left edge; a size of 0 or less allows any point.
 */
public class SlidingPanel extends SlidingPaneLayout {
	private int mDragBeginSize;
	private boolean mDragAllowed = true;

	public SlidingPanel(Context context) {
		super(context);
	}

	public void setDragBeginSize(int size) {
		mDragBeginSize = size;
	}

	public boolean isDragEnable() {
		return isSlideable();
	}

	public void onOrientationChanged() {
		requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			mDragAllowed = mDragBeginSize <= 0 || isOpen() || ev.getX() - getChildAt(1).getLeft() <= mDragBeginSize;
		return mDragAllowed && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mDragAllowed && super.onTouchEvent(ev);
	}
}
