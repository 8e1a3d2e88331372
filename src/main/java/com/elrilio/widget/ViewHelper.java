package com.elrilio.widget;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilio.Converter;
import com.elrilio.ImageAndText;
import com.elrilio.Margin;
import com.elrilio.Size;
import com.elrilio.app.ResourceHelper;

public final class ViewHelper {

	public static void setBackground(View v, Drawable d) {
		if (Build.VERSION.SDK_INT >= 16)
			v.setBackground(d);
		else
			v.setBackgroundDrawable(d);
	}

	/**
	 * A positive resource id wins over def; otherwise def is used, and a null def clears the background.
	 */
	public static void setBackground(View v, int resId, Drawable def) {
		setBackground(v, getDrawable(v.getResources(), resId, def));
	}

	public static Drawable getDrawable(Resources res, int resId, Drawable def) {
		return ResourceHelper.getDrawable(res, resId, def);
	}

	public static void setImage(ImageView iv, int resId, Drawable def) {
		iv.setImageDrawable(getDrawable(iv.getResources(), resId, def));
	}

	/**
	 * A positive colorResId, a colour or a colour state list, wins over color.
	 */
	public static void setTextColor(TextView tv, int colorResId, int color) {
		if (colorResId > 0)
			tv.setTextColor(ResourceHelper.getColorStateList(tv.getResources(), colorResId, color));
		else
			tv.setTextColor(color);
	}

	/**
	 * iconResId works like the other id and Drawable pairs here: a positive id wins over icon. The
	 * icon is drawn at iconSize on the side the mode names; Image puts it on top with no text.
	 */
	public static void setImageAndText(TextView tv, ImageAndText mode, int iconResId, Drawable icon,
			CharSequence text, Size iconSize) {
		Drawable d = mode.showImage() ? getDrawable(tv.getResources(), iconResId, icon) : null;
		if (d != null)
			d.setBounds(0, 0, iconSize.Width, iconSize.Height);
		tv.setText(mode.showText() ? text : "");
		tv.setCompoundDrawables(mode == ImageAndText.ImageBeforText ? d : null,
				mode == ImageAndText.ImageAboveText || mode == ImageAndText.Image ? d : null,
				mode == ImageAndText.ImageAfterText ? d : null, mode == ImageAndText.ImageBelowText ? d : null);
	}

	public static void setPadding(View v, Margin px) {
		v.setPadding(px.Left, px.Top, px.Right, px.Bottom);
	}

	public static void setPaddingDp(View v, Margin dp) {
		setPadding(v, Converter.DpToPx(v.getResources(), dp));
	}

	/**
	 * A view without layout params gets margin params that its future parent converts.
	 */
	public static void setMargin(View v, Margin px) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null)
			lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).setMargins(px.Left, px.Top, px.Right, px.Bottom);
			v.setLayoutParams(lp);
		}
	}

	public static void setMarginDp(View v, Margin dp) {
		setMargin(v, Converter.DpToPx(v.getResources(), dp));
	}

	public static void addChildView(ViewGroup parent, View child) {
		addChildView(parent, child, -1);
	}

	/**
	 * The child leaves its current parent first, which may be parent itself. An index below 0 or
	 * past the end appends.
	 */
	public static void addChildView(ViewGroup parent, View child, int index) {
		removeChildView(child);
		parent.addView(child, index > parent.getChildCount() ? -1 : index);
	}

	/**
	 * Returns the index the child had in its parent, or -1 for null or a child without parent.
	 */
	public static int removeChildView(View child) {
		if (child == null || !(child.getParent() instanceof ViewGroup))
			return -1;
		ViewGroup parent = (ViewGroup) child.getParent();
		int index = parent.indexOfChild(child);
		parent.removeView(child);
		return index;
	}

	public static void setChildIndex(View child, int index) {
		if (child.getParent() instanceof ViewGroup)
			addChildView((ViewGroup) child.getParent(), child, index);
	}
}
