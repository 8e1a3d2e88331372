/*
 * An ActionItem that also carries a rating and a rating count and shows them in its view. Each
 * setter stores its value and calls invalidate, and onValidate finds the RatingBar and the count
 * TextView inside the item's view, skipping either one if the layout lacks it. The Context-only
 * constructor uses the product_item layout.
 */
package com.elrilio.menu;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrilio.R;

public class ProductItem extends ActionItem {
	
	
	
	float rating = 0;
	
	int ratingCount = 0;
	
	
	public ProductItem(Context c, int layoutResId) {
		super(c, layoutResId);
		
	}

	public ProductItem(Context c, View v) {
		super(c, v);
		
	}
	
	public ProductItem(Context c) {
		// Delegates to the layout constructor with product_item, which holds the rating bar and
		// count views.
		this(c, R.layout.product_item);
	}

	
	public float getRating(){
		return rating;
	}
	
	public void setRating(float rating){
		this.rating = rating;
		
		invalidate();
	}
	
	public int getRatingCount(){
		return ratingCount;
	}
	
	public void setRatingCount(int ratingCount){
		this.ratingCount = ratingCount;
		invalidate();
	}
	
	

	@Override
	protected void onValidate(){
		super.onValidate();
		
	
		View v = getView();
		
		if (v != null){
			
			RatingBar rb = (RatingBar)v.findViewById(R.id.ratingBar);
			
			if (rb != null){
				// The bar's maximum is set to 10 on every validation, before the rating is
				// written.
				rb.setMax(10);
				rb.setRating(getRating());
			}
			
			TextView tv = (TextView)v.findViewById(R.id.tvRatingCount);
			
			if (tv != null){
				// The count is wrapped in parentheses, so a count of 12 shows as (12).
				tv.setText("(" + getRatingCount() +")");
				
			}
			
		}
		
		
	}

}
