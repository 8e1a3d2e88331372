package com.elrilio.app;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.elrilio.Converter;

public class ResourceHelper {
	public static ColorStateList getColorStateList(Resources res, int id, ColorStateList def) {
		try {
			// A plain color entry is wrapped as a single-color state list, while other types go to
			// getColorStateList. Any failure, including an unknown id, returns def.
			if (res.getResourceTypeName(id).equals("color")) {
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
