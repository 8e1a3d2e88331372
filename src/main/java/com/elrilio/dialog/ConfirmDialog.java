/*
 * Extends BaseDialog with four constructors that pass their arguments straight through; setText
 * returns the dialog unchanged, and getText always returns an empty string.
 */
package com.elrilio.dialog;

import android.content.Context;

public class ConfirmDialog extends BaseDialog {

	public ConfirmDialog(Context ctx, int layoutResId) {
		super(ctx, layoutResId);
	
	}

	public ConfirmDialog(Context context, Themes theme, int layoutResId) {
		super(context, theme, layoutResId);
	 
	}

	public ConfirmDialog(Context context, Themes theme) {
		super(context, theme);
		
	}

	public ConfirmDialog(Context ctx) {
		super(ctx);
	}
	
	
	public ConfirmDialog setText(Character text)
	{
		return this;
	}
	
	public String getText()
	{
		return "";
	}

}
