/*
 * Subclass of the platform progress dialog whose one-argument constructor uses the light Holo
 * theme from API 11, else theme 0.
 */
package com.elrilio.dialog;

import android.content.Context;
import android.os.Build;

public class ProgressDialog extends android.app.ProgressDialog
{
	public ProgressDialog(Context context, int theme)
	{
		super(context, theme);
	}
	public ProgressDialog(Context context)
	{
		super(context, (Build.VERSION.SDK_INT) >= 11 ? THEME_HOLO_LIGHT : 0);
	}
}
