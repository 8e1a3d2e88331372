package com.elrilio.app;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.elrilio.Converter;

public class ResourceHelper {
	public static ColorStateList getColorStateList(Resources res, int id, ColorStateList def) {
		try {
			// A plain color value is wrapped as a single-color state list, while selectors of any
			// type go to getColorStateList. Any failure, including an unknown id, returns def.
			TypedValue value = new TypedValue();
			res.getValue(id, value, true);
			if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
				return Converter.toColorStateList(res.getColor(id));
			} else {
				return res.getColorStateList(id);
			}
		} catch (Exception e) {
			return def;
		}
	}
	
	public static ColorStateList getColorStateList(Resources res, int id, int defColor) {
		return getColorStateList(res, id, Converter.toColorStateList(defColor));
	}

	public static Drawable getDrawable(Resources res, int id, Drawable def) {
		try {
			// Ids of 0 or below return def without a lookup.
			return id > 0 ? res.getDrawable(id) : def;
		} catch (Exception e) {
			return def;
		}
	}
}
