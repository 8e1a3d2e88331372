/*
 * Plain holder of style values: a transparent background, black text of size 12, zero minimum
 * sizes, empty padding and margin, and no typeface by default.
 */
package com.elrilio.menu;

import android.graphics.Typeface;

import com.elrilio.Margin;
import com.elrilio.R;

public class Style {
	public int background = android.R.color.transparent;
	
	public int textColor = R.color.black;
	public int textSize = 12;
	public int minWidth = 0;
	public int minHeight = 0;	
	public Margin padding = Margin.Empty ;
	
	public Margin margin = Margin.Empty;

	
	public Typeface textTypeface ;
}
