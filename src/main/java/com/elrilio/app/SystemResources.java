package com.elrilio.app;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class SystemResources {

	public static class Default {
		/**
		 * The platform's default button background; callers copy it through its constant state.
		 */
		@SuppressWarnings("deprecation")
		public static Drawable ButtonBackground = Resources.getSystem().getDrawable(android.R.drawable.btn_default);
	}
}
