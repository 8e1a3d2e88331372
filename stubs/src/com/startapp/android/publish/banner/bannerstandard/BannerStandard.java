// Stand-in for the StartApp ad SDK's BannerStandard: a plain "Ad" box.
package com.startapp.android.publish.banner.bannerstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class BannerStandard extends TextView {
	public BannerStandard(Context c, AttributeSet attrs) {
		super(c, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(0xFF000000);
		setBackgroundColor(0xFFDDDDDD);
	}

	public void showBanner() {
		setVisibility(VISIBLE);
	}

	public void hideBanner() {
		setVisibility(GONE);
	}

	/**
	 * load does nothing here, so no ad is requested and the box keeps its fixed text.
	 */
	public void load() {
	}
}
