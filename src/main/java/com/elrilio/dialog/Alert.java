/*
 * Shows a message dialog built on BaseDialog, with one TextView created in init that holds text
 * taken from either a string or a resource id. Both setMessage overloads end in invalidate, which
 * rewrites the view from getMessage. Static make builds and configures an Alert without showing
 * it. The show overloads and the themed shortcuts such as error or question turn resource ids into
 * strings, then pass through make before calling show.
 */
package com.elrilio.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import com.elrilio.Converter;
import com.elrilio.Environment;
import com.elrilio.Margin;
import com.elrilio.R;
import com.elrilio.StringHelper;
import com.elrilio.widget.ViewHelper;

public class Alert extends BaseDialog {

	/**
	 * Ready-made listener that only dismisses the dialog whose button was clicked.
	 */
	public static OnButtonClickListener DISSMIS = new OnButtonClickListener() {
		@Override
		public void onClick(DialogInterface dlg, Button btn) {
			dlg.dismiss();
		}
	};

	TextView mMessageView;
	/**
	 * Only one message source is in effect at a time: the text setter resets mMessageId to 0, and
	 * the id setter empties mMessage.
	 */
	CharSequence mMessage;
	int mMessageId;
	private int mMessageTextColor = Color.BLACK;

	public Alert(Context context, Themes theme) {
		super(context, theme);
		init();
	}

	/**
	 * Caps the width at half of the Width that Environment.getScreenSize reports; for example,
	 * 1080 gives 540. The message uses 16sp text with 8dp padding.
	 */
	void init() {
		setMaximumWidth(Environment.getScreenSize(getContext()).Width / 2);
		mMessageView = new TextView(getContext());
		mMessageView.setTextSize(16.0f);
		mMessageView.setTextColor(Color.BLACK);
		ViewHelper.setPaddingDp(mMessageView, new Margin(8));
		setContentView(mMessageView);
	}

	public Alert setMessage(CharSequence msg) {
		mMessage = msg;
		mMessageId = 0;
		// Resetting the id to 0 makes getMessage fall through to this text, because getText(0,
		// def) returns def.
		invalidate();
		return this;
	}

	public Alert setMessage(int resId) {
		mMessage = "";
		mMessageId = resId;
		invalidate();
		return this;
	}

	// Falls back to the theme's title text when no message is set
	public CharSequence getMessage() {
		// A zero or unresolved id yields mMessage; a null or empty result then falls back to the
		// theme's title.
		CharSequence s = getContext().getResources().getText(mMessageId, mMessage);
		if (StringHelper.isNullOrEmpty(s)) {
			s = getContext().getResources().getText(getThemes().titleTextResId, "");
		}
		return s;
	}

	public final void show(int msg, OnButtonClickListener l) {
		// Message and listener are set before show so the dialog appears with both in place.
		setMessage(msg);
		setOnButtonClickListener(l);
		show();
	}

	public final void show(String msg, OnButtonClickListener l) {
		setMessage(msg);
		setOnButtonClickListener(l);
		show();
	}

	@Override
	public Alert setTheme(Themes theme) {
		super.setTheme(theme);
		return this;
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// The guard covers any call made before init has created the view; such a call only
		// updates the base dialog.
		if (mMessageView != null) {
			mMessageView.setText(getMessage());
		}
	}

	public BaseDialog setMessageTextColor(int color) {
		mMessageTextColor = color;
		// Applies at once if the view exists; init itself sets black directly, not this field.
		if (mMessageView != null) {
			mMessageView.setTextColor(mMessageTextColor);
		}
		return this;
	}

	public int getMessageTextColor() {
		return mMessageTextColor;
	}

	public static Alert show(Context ctx, int msg, OnButtonClickListener l, int... btns) {
		// Resolves the resource first and then uses the String overload, which passes an empty
		// title.
		return show(ctx, ctx.getString(msg), l, btns);
	}

	public static Alert show(Context ctx, int msg, int title, OnButtonClickListener l, int... btns) {
		return show(ctx, ctx.getString(msg), ctx.getString(title), l, btns);
	}

	public static Alert show(Context ctx, String msg, OnButtonClickListener l, int... btns) {
		return show(ctx, msg, "", l, btns);
	}

	public static Alert make(Context ctx, Themes theme, String msg, String title, OnButtonClickListener l,
			int... btns) {
		Alert dlg = new Alert(ctx, theme);
		dlg.setTitle(title);
		dlg.setMessage(msg);
		dlg.setOnButtonClickListener(l);
		// Empty varargs still arrive as a non-null array, so setButtons runs for them; only an
		// explicit null skips it.
		if (btns != null) {
			dlg.setButtons(btns);
		}
		// DEF_MIN_WIDTH is in dp and is converted to pixels with the context's display metrics.
		dlg.setMinimumWidth(Converter.DpToPx(ctx.getResources(), DEF_MIN_WIDTH));
		return dlg;
	}

	public static Alert make(Context ctx, Themes theme, int msg, String title, OnButtonClickListener l, int... btns) {
		Alert dlg = new Alert(ctx, theme);
		dlg.setTitle(title);
		dlg.setMessage(msg);
		dlg.setOnButtonClickListener(l);
		if (btns != null) {
			dlg.setButtons(btns);
		}
		dlg.setMinimumWidth(Converter.DpToPx(ctx.getResources(), DEF_MIN_WIDTH));
		return dlg;
	}

	public static Alert make(Context ctx, Themes theme, String msg, OnButtonClickListener l, int... btns) {
		return make(ctx, theme, msg, "", l, btns);
	}

	public static Alert show(Context ctx, String msg, String title, OnButtonClickListener l, int... btns) {
		// Uses the NONE theme. make has already set this same message.
		Alert dlg = make(ctx, NONE, msg, title, l, btns);
		dlg.setMessage(msg);
		dlg.show();
		return dlg;
	}

	public static Alert show(Context ctx, Themes theme, String msg, OnButtonClickListener l, int... btns) {
		Alert dlg = make(ctx, theme, msg, l, btns);
		dlg.show();
		return dlg;
	}

	public static BaseDialog error(Context ctx, String msg, OnButtonClickListener l) {
		// This String overload offers only an OK button, while the int overload below uses
		// ERROR.buttons.
		return Alert.show(ctx, ERROR, msg, l, R.string.OK);
	}

	public static BaseDialog error(Context ctx, int msg, OnButtonClickListener l) {
		return Alert.show(ctx, ERROR, ctx.getString(msg), l, ERROR.buttons);
	}

	public static BaseDialog warning(Context ctx, String msg, OnButtonClickListener l) {
		// Each remaining shortcut shows its theme's own buttons; the int overloads resolve the
		// string first.
		return Alert.show(ctx, WARNING, msg, l, WARNING.buttons);
	}

	public static BaseDialog warning(Context ctx, int msg, OnButtonClickListener l) {
		return Alert.show(ctx, WARNING, ctx.getString(msg), l, WARNING.buttons);
	}

	public static BaseDialog question(Context ctx, String msg, OnButtonClickListener l) {
		return Alert.show(ctx, QUESTION, msg, l, QUESTION.buttons);
	}

	public static BaseDialog question(Context ctx, int msg, OnButtonClickListener l) {
		return Alert.show(ctx, QUESTION, ctx.getString(msg), l, QUESTION.buttons);
	}

	public static BaseDialog info(Context ctx, String msg, OnButtonClickListener l) {
		return Alert.show(ctx, INFO, msg, l, INFO.buttons);
	}

	public static BaseDialog info(Context ctx, int msg, OnButtonClickListener l) {
		return Alert.show(ctx, INFO, ctx.getString(msg), l, INFO.buttons);
	}

	public static BaseDialog stop(Context ctx, String msg, OnButtonClickListener l) {
		return Alert.show(ctx, STOP, msg, l, STOP.buttons);
	}

	public static BaseDialog stop(Context ctx, int msg, OnButtonClickListener l) {
		return Alert.show(ctx, STOP, ctx.getString(msg), l, STOP.buttons);
	}

	public static BaseDialog done(Context ctx, String msg, OnButtonClickListener l) {
		return Alert.show(ctx, DONE, msg, l, DONE.buttons);
	}

	public static BaseDialog done(Context ctx, int msg, OnButtonClickListener l) {
		return Alert.show(ctx, DONE, ctx.getString(msg), l, DONE.buttons);
	}

	public static BaseDialog cancel(Context ctx, String msg, OnButtonClickListener l) {
		return Alert.show(ctx, CANCEL, msg, l, CANCEL.buttons);
	}

	public static BaseDialog cancel(Context ctx, int msg, OnButtonClickListener l) {
		return Alert.show(ctx, CANCEL, ctx.getString(msg), l, CANCEL.buttons);
	}
}
