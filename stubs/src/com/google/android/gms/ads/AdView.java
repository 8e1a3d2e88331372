// Stand-in for AdMob's banner AdView: a plain "Ad" box that loads at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	AdListener listener;

	public AdView(Context c, AttributeSet attrs) {
		super(c, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(0xFF000000);
		setBackgroundColor(0xFFDDDDDD);
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	public void loadAd(AdRequest r) {
		if (listener != null)
			listener.onAdLoaded();
	}
}
