/*
 * A search icon button that opens a full-width, focusable popup holding a rounded search button, a
 * text field and a clear button, placed at the button's own height in the window. Opening the
 * popup raises the soft keyboard and focuses the field, and any dismissal hides the keyboard and
 * runs onCancel. A search can start from the popup's search button, the Enter key or the IME
 * search action, but only with a non-empty trimmed keyword; the popup then closes before the
 * OnSearchListener receives the keyword. The listener's onCancel is called only when the popup
 * closes with an empty keyword.
 */
package com.elrilio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrilio.Color;
import com.elrilio.app.SystemResources;

public class SearchButton extends ImageButton {
	private ImageButton mSearchButton;
	private OnSearchListener searchListener;
	private EditText mTextView;
	private PopupWindow mPopupWindow;
	private ImageButton mClearButton;
	/**
	 * Clicking the button itself always opens the popup.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			show();
		}
	};
	/**
	 * White fill used by the text field and by the normal state of both rounded buttons.
	 */
	private int mBackground = android.graphics.Color.WHITE;

	public SearchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SearchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchButton(Context context) {
		super(context);
		init();
	}

	/**
	 * Updates the search button's enabled state on every key event, so the button is disabled
	 * while the trimmed keyword is empty. Only Enter is consumed, and it acts like a tap on the
	 * search button.
	 */
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			mSearchButton.setEnabled(getKeyword().length() > 0);
			boolean result = true;
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				onSearchClickListener.onClick(mSearchButton);
				break;

			default:
				result = false;
			}
			return result;
		}
	};

	/**
	 * The first tap on clear empties the field. A tap while the field is already empty closes the
	 * popup, which then reports a cancel.
	 */
	private View.OnClickListener onClearClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getKeyword().length() > 0) {
				mTextView.setText("");
			} else {
				mPopupWindow.dismiss();
			}
		}
	};
	/**
	 * Shared by the popup's search button and the Enter key: it searches when the popup is open
	 * and opens the popup otherwise.
	 */
	private View.OnClickListener onSearchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isShowing()) {
				onSearch();
			} else {
				show();
			}
		}

	};
	/**
	 * Runs on every dismissal, including the one onSearch makes. In that case onCancel sees a
	 * non-empty keyword and does nothing, so a search is never also reported as a cancel.
	 */
	private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
			onCancel();
		}
	};

	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
	private void init() {
		setOnClickListener(onClick);
		setImageResource(android.R.drawable.ic_menu_search);
		
		// setBackground exists from API 16, and older versions use setBackgroundDrawable.
		// newDrawable gives this button its own drawable instance that shares the system
		// drawable's constant state.
		if(android.os.Build.VERSION.SDK_INT>=16){
			this.setBackground(SystemResources.Default.ButtonBackground.getConstantState().newDrawable());
		}
		
		else
			this.setBackgroundDrawable(SystemResources.Default.ButtonBackground.getConstantState().newDrawable());
		mSearchButton = new ImageButton(getContext());
		mSearchButton.setImageResource(android.R.drawable.ic_menu_search);
		mSearchButton.setScaleType(ScaleType.CENTER_INSIDE);
		mSearchButton.setOnClickListener(onSearchClickListener);
		mTextView = new EditText(getContext());
		mTextView.setEms(10);
		mTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mTextView.setBackgroundColor(mBackground);
		mTextView.setHint("Keyword");
		mTextView.setSingleLine(true);
		mTextView.setPadding(2, 2, 2, 2);
		mTextView.setOnKeyListener(onKeyListener);
		// The IME search action is consumed only when the trimmed keyword is non-empty; otherwise
		// returning false lets the default handling run.
		this.mTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (getKeyword().length() > 0) {
						result = true;
						onSearch();
					}
				}
				return result;
			}
		});
		mClearButton = new ImageButton(getContext());
		mClearButton
				.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		mClearButton.setScaleType(ScaleType.CENTER_INSIDE);
		mClearButton.setOnClickListener(onClearClickListener);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(mSearchButton, LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		// Zero width with weight 1 gives the text field all the width left between the two
		// buttons.
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		textLayoutParams.weight = 1;
		layout.addView(mTextView, textLayoutParams);
		LinearLayout.LayoutParams clearLayoutParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		clearLayoutParam.gravity = Gravity.RIGHT;
		layout.addView(mClearButton, clearLayoutParam);
		LinearLayout l = new LinearLayout(getContext());
		l.setPadding(10, 4, 10, 4);
		l.setBackgroundColor(Color.GRAY);
		l.addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The popup is focusable so the text field can take keyboard input, and outside touches do
		// not pass to it. The half-transparent black drawable serves as the window background.
		mPopupWindow = new PopupWindow(getContext());
		mPopupWindow.setOutsideTouchable(false);
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mPopupWindow.setWindowLayoutMode(width, height);
		mPopupWindow.setContentView(l);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(128,
				0, 0, 0)));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOnDismissListener(onDismissListener);
		// Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so the
		// search button is rounded only on its left side and the clear button, below, only on its
		// right.
		float[] bgRadii = new float[] { 59, 59, 0, 0, 0, 0, 59, 59 };
		if(android.os.Build.VERSION.SDK_INT>=16)		
			mSearchButton.setBackground(createRoundDrawable(bgRadii));
		else
			mSearchButton.setBackgroundDrawable(createRoundDrawable(bgRadii));
		
		bgRadii = new float[] { 0, 0, 59, 59, 59, 59, 0, 0 };
		
		if(android.os.Build.VERSION.SDK_INT>=16)
			mClearButton.setBackground(createRoundDrawable(bgRadii));
		else
			mClearButton.setBackgroundDrawable(createRoundDrawable(bgRadii));
	}

	/**
	 * Both states share one RoundRectShape and copy this button's padding. The first entry matches
	 * any state that is not pressed, and the second matches the pressed state, filled with
	 * HOLO_BLUE_DARK.
	 */
	StateListDrawable createRoundDrawable(float[] radii) {

		RoundRectShape rrs = new RoundRectShape(radii, null, null);

		ShapeDrawable normalDrawable = new ShapeDrawable(rrs);
		normalDrawable.getPaint().setStyle(Paint.Style.FILL);
		normalDrawable.getPaint().setColor(mBackground);
		normalDrawable.getPaint().setAntiAlias(true);
		normalDrawable.setPadding(this.getPaddingLeft(), this.getPaddingTop(),
				this.getPaddingRight(), this.getPaddingBottom());

		ShapeDrawable pressedDrawable = new ShapeDrawable(rrs);
		pressedDrawable.getPaint().setStyle(Paint.Style.FILL);
		pressedDrawable.getPaint().setColor(Color.HOLO_BLUE_DARK);
		pressedDrawable.getPaint().setAntiAlias(true);
		pressedDrawable.setPadding(this.getPaddingLeft(),
				this.getPaddingTop(), this.getPaddingRight(),
				this.getPaddingBottom());

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { -android.R.attr.state_pressed },
				normalDrawable);
		drawable.addState(new int[] { android.R.attr.state_pressed },
				pressedDrawable);
		return drawable;
	}

	/**
	 * Returns an empty string before the text field exists, so callers can check the length
	 * without a null test.
	 */
	public String getKeyword() {
		return mTextView == null ? "" : mTextView.getText().toString().trim();
	}

	/**
	 * location[1] is this button's y position in the window, so with TOP gravity the popup's top
	 * lines up with the button's top.
	 */
	public void show() {

		int[] location = new int[2];
		getLocationInWindow(location);

		mPopupWindow.showAtLocation(this, Gravity.TOP, 0, location[1]);
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		mTextView.requestFocus();
		mTextView.requestFocusFromTouch();
	}

	public void hide() {
		mPopupWindow.dismiss();
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	public static interface OnSearchListener {
		void onCancel();

		void onSearch(String keyword);
	}

	public void setOnSearchListener(OnSearchListener l) {
		searchListener = l;
	}

	/**
	 * Dismisses the popup before notifying, so the listener runs after the popup has closed.
	 */
	protected void onSearch() {
		if (getKeyword().length() != 0) {
			mPopupWindow.dismiss();
			if (searchListener != null)
				searchListener.onSearch(getKeyword());
		}
	}

	protected void onCancel() {
		if (searchListener != null && getKeyword().length() == 0)
			searchListener.onCancel();
	}
}
