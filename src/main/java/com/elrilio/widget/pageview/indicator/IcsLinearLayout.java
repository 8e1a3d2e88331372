package com.elrilio.widget.pageview.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.LinearLayout;

/**
 * A LinearLayout that takes only its divider, showDividers and dividerPadding from the style the
 * theme attribute names, so the tabs' other style values stay off the strip itself.
 */
class IcsLinearLayout extends LinearLayout {
	private static final int[] LL = { android.R.attr.divider, android.R.attr.showDividers,
			android.R.attr.dividerPadding };

	IcsLinearLayout(Context context, int defStyleAttr) {
		super(context);
		TypedArray a = context.obtainStyledAttributes(null, LL, defStyleAttr, 0);
		setDividerDrawable(a.getDrawable(0));
		setShowDividers(a.getInt(1, SHOW_DIVIDER_NONE));
		setDividerPadding(a.getDimensionPixelSize(2, 0));
		a.recycle();
	}
}
