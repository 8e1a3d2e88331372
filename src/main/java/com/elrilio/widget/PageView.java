package com.elrilio.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * A ViewPager that tells one listener about adapter changes and can turn its pages like the faces
 * of a cube. The adapters hand in each page's object so the transition can find the page's view.
 */
public class PageView extends ViewPager {

	public interface OnAdapterChangedListener {
		void onAdapterChanged();
	}

	public enum TransitionEffect {
		CubeOut
	}

	private final SparseArray<Object> mObjects = new SparseArray<Object>();
	private TransitionEffect mEffect;
	private OnAdapterChangedListener mOnAdapterChangedListener;

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object object, int position) {
		mObjects.put(position, object);
	}

	public void setOnAdapterChangedListener(OnAdapterChangedListener l) {
		mOnAdapterChangedListener = l;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		mObjects.clear();
		super.setAdapter(adapter);
		if (mOnAdapterChangedListener != null)
			mOnAdapterChangedListener.onAdapterChanged();
	}

	/**
	 * CubeOut: the left page turns away about its right edge and the right page about its left
	 * edge, 90 degrees each at the far end of the swipe.
	 */
	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.CubeOut) {
			turn(findView(position), true, -90f * offset);
			turn(findView(position + 1), false, 90f * (1 - offset));
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private View findView(int position) {
		Object o = mObjects.get(position);
		if (o != null && getAdapter() != null)
			for (int i = 0; i < getChildCount(); i++)
				if (getAdapter().isViewFromObject(getChildAt(i), o))
					return getChildAt(i);
		return null;
	}

	private static void turn(View v, boolean rightEdge, float degrees) {
		if (v != null) {
			v.setPivotX(rightEdge ? v.getWidth() : 0);
			v.setPivotY(v.getHeight() * 0.5f);
			v.setRotationY(degrees);
		}
	}
}
