/*
 * Connects a PageView to fragment paging. Pages come from the support FragmentManager of the
 * FragmentActivity that hosts the view, and each page is handed back to the PageView with its
 * position as soon as it is created.
 */
package com.elrilio.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class PageViewNoStateAdapter extends FragmentPagerAdapter {

	private PageView pageView;
	public PageViewNoStateAdapter(PageView pageView) {
		// The PageView's context must be a FragmentActivity, or this cast throws
		// ClassCastException.
		super(((FragmentActivity)pageView.getContext()).getSupportFragmentManager());
		this.pageView = pageView;
	}
	public PageView getPageView(){
		return pageView;
	}
	public void setPageView(PageView pageView){
		// Takes this adapter off the old view before putting it on the new one; passing null
		// leaves the adapter unattached.
		if(this.pageView!=null)this.pageView.setAdapter(null);
		this.pageView = pageView;
		if(this.pageView!=null)this.pageView.setAdapter(this);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object result = super.instantiateItem(container, position);
		pageView.setObjectForPosition(result, position);
		return result;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return object!=null && ((Fragment)object).getView()==view;
	}
}
