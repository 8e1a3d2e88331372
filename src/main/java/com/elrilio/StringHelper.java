package com.elrilio;

import android.text.TextUtils;

public final class StringHelper {

	public static boolean isNullOrEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Builds &lt;name&gt;value&lt;/name&gt;; with encode the value is escaped for XML.
	 */
	public static String tag(String name, String value, boolean encode) {
		return "<" + name + ">" + (encode ? TextUtils.htmlEncode(value) : value) + "</" + name + ">";
	}
}
