/*
 * Connects a PageView to fragment paging through FragmentStatePagerAdapter. Pages come from the
 * hosting FragmentActivity's support FragmentManager, and each created page is handed to the
 * PageView with its position.
 */
package com.elrilio.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class PageViewStateAdapter extends FragmentStatePagerAdapter {
	
	private PageView pageView;
	public PageView getPageView(){
		return pageView;
	}
	public PageViewStateAdapter(PageView pageView) {
		// Throws ClassCastException unless the PageView's context is a FragmentActivity.
		super(((FragmentActivity)pageView.getContext()).getSupportFragmentManager());
		this.pageView = pageView;
	}
	
	public void setPageView(PageView pageView){
		if(this.pageView!=null)this.pageView.setAdapter(null);
		this.pageView = pageView;
		if(this.pageView!=null)this.pageView.setAdapter(this);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object result = super.instantiateItem(container, position);
		getPageView().setObjectForPosition(result, position);
		return result;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page matches a view only when the page is non-null and its Fragment root view is that
		// exact view.
		return object!=null && ((Fragment)object).getView()==view;
	}
}
