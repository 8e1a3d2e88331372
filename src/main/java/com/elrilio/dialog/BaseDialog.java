/*
 * Builds a themed dialog from an inflated layout with a title bar, icon, content area and a row of
 * evenly weighted buttons separated by thin divider views. A Themes object supplies defaults for
 * background, title, icon, divider and button resources, and explicit setters override them. Every
 * setter stores its value and calls invalidate(), which reapplies all visual state to the views
 * found in init(). Width and height limits are applied by requestLayout(), which show() keeps
 * polling until the root view has a measured width.
 */
package com.elrilio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilio.Color;
import com.elrilio.Converter;
import com.elrilio.Environment;
import com.elrilio.Margin;
import com.elrilio.R;
import com.elrilio.Size;
import com.elrilio.StringHelper;
import com.elrilio.app.RenResources;
import com.elrilio.app.ResourceHelper;
import com.elrilio.widget.ViewHelper;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class BaseDialog extends Dialog {
   
	
	/**
	 * Receives each button click together with the dialog; the default listener set in the dialog
	 * dismisses it.
	 */
	public static interface OnButtonClickListener {
		void onClick(DialogInterface dialog, Button button);
	
	}

	/**
	 * Holds the default resource ids and colors for one look; subclasses override init() to change
	 * the defaults.
	 */
	public static class Themes {
		/**
		 * Field initializers run before this constructor body, so assignments made in an
		 * overriding init() replace the defaults declared below.
		 */
		public Themes() {
			init();
		}
		public int backgroundResId = R.drawable.dialog_full_holo_light;
		public int titleBackgroundResId = 0;
		public int titleTextResId = 0;
		/**
		 * ARGB color applied to the title text on every invalidate().
		 */
		public int titleTextColor = 0xffffffff;
		public int iconResId = 0;
		/**
		 * Used in pixels, both as the height of the divider above the buttons and as the width of
		 * the dividers between buttons.
		 */
		public int dividerWidth = 1;
		public int dividerResId = R.color.gray_dd;
		public int buttonBackgroundId = R.drawable.bg_trans_selector;
		/**
		 * Visibility given to the title bar when the title is not empty; an empty title hides the
		 * bar regardless of this value.
		 */
		public int titleBarVisibility = View.VISIBLE;
		/**
		 * String resource ids that the constructor turns into buttons through setButtons().
		 */
		public int[] buttons = { R.string.OK };

		protected void init() {

		}
	}

	/**
	 * Read only when a dialog is constructed, so changing it affects later dialogs, not ones
	 * already built.
	 */
	public static int DEF_MIN_WIDTH = 300;		
	public static final Themes CANCEL = new Themes() {

		protected void init() {
			titleBackgroundResId = R.color.red_dark;
			titleTextResId = R.string.CANCEL;
			buttons = new int[] { R.string.OK };
		
		}
		
		
	};

	public static final Themes DONE = new Themes() {
		protected void init() {
			titleBackgroundResId = R.color.green_dark;
			titleTextResId = R.string.ALERT_DONE;
			buttons = new int[] { R.string.OK };
		}

	};
	public static final Themes ERROR = new Themes() {
		protected void init() {
			titleBackgroundResId = R.color.red_dark;
			titleTextResId = R.string.ALERT_ERROR;
			buttons = new int[] { R.string.OK };
		}

	};
	public static final Themes INFO = new Themes() {
		protected void init() {
			titleBackgroundResId = R.color.title_blue;
			titleTextResId = R.string.ALERT_INFO;
			buttons = new int[] { R.string.OK };
		}

	};
	public static final Themes QUESTION = new Themes() {
		protected void init() {
			titleBackgroundResId = R.color.title_blue;
			titleTextResId = R.string.ALERT_QUESTIONG;
			buttons = new int[] { R.string.YES, R.string.NO };
		}

	};
	/**
	 * Has no title text, so its title bar stays hidden unless a title is set on the dialog.
	 */
	public static final Themes NONE = new Themes() {
		protected void init() {
			titleBackgroundResId=R.drawable.vpi__tab_unselected_holo;
			titleTextColor = Color.HOLO_BLUE_LIGHT;
		}

	};
	public static final Themes STOP = new Themes() {
		protected void init() {
			titleBackgroundResId = R.color.red_dark;
			titleTextResId = R.string.ALERT_STOP;
			buttons = new int[] { R.string.OK };
		}

	};
	public static final Themes WARNING = new Themes() {
		protected void init() {
			titleBackgroundResId = R.color.yellow_dark;
			titleTextResId = R.string.ALERT_WARNING;
			buttons = new int[] { R.string.OK, R.string.CANCEL };
			titleTextColor = 0xff000000;
		}

	};

	/**
	 * With no buttons the divider is hidden, and invalidate() keeps the dialog cancelable by back
	 * press and outside touch.
	 */
	public static final Themes TRANS = new Themes() {

		protected void init() {
			titleBarVisibility = View.GONE;
			buttons = new int[] {};
			backgroundResId = android.R.color.transparent;
		}
		
	};

	public static final Themes FULL_GREEN_TITLE_BAR = new Themes() {
		protected void init() {
			backgroundResId = R.color.gray_ee;
			titleBarVisibility = android.view.View.VISIBLE;
			titleBackgroundResId = R.color.title_green;
		}
		
	};
	
	public static final Themes FULL_NO_TITLE_BAR = new Themes() {
		protected void init() {
			
			backgroundResId = 0;
			backgroundResId =  R.color.white;
			titleBarVisibility = android.view.View.GONE;
			titleBackgroundResId = R.color.transparent;
		}
		
	};
	
	private int titleBarBackgroundId;

	private Drawable titleBarBackground;
	private int dividerBackgroundId;
	private Drawable dividerBackground;
	private int buttonBackgroundId;
	private Drawable buttonBackground;
	/**
	 * Default reaction to a button click: dismiss. Replacing it with null still dismisses, through
	 * mOnButtonClick.
	 */
	private OnButtonClickListener mOnButtonClickListener = new OnButtonClickListener() {
		public void onClick(DialogInterface dlg, Button b) {
			dlg.dismiss();
		}
	};

	private ViewGroup mRootView;
	private Themes mTheme;
	private int mLayoutResId = R.layout.base_dialog;

	private ViewGroup mContentLayout;
	/**
	 * A zero maximum means no limit; requestLayout() only caps a size when the limit is positive.
	 */
	int maxWidth = 0;
	int maxHeight = 0;
	int minWidth = BaseDialog.DEF_MIN_WIDTH;
	int minHeight = 100;

	private CharSequence mTitleCharSequence = null;
	private int mTitleId = 0;

	Handler handler = new Handler();
	// Retries until the root view has been measured.
	Runnable onCheckSizeCallback = new Runnable() {

		// Started by show(); while the root view still has zero width it reposts itself every 300
		// ms.
		public void run() {
			if (!requestLayout()) {
				handler.postDelayed(onCheckSizeCallback, 300);
			}
		}
	};

	private CheckBox mDontAskAgainView;
	private View mDividerView;
	private TextView mTitleView;
	private ImageView mIconView;
	private Drawable mIconDrawable = null;
	private int mIconId = 0;

	private ViewGroup mButtonLayout;
	private int mDividerWidth = 1;

	/**
	 * Holds only the buttons, while mButtonLayout also holds the divider views between them.
	 */
	ArrayList<Button> mButtons = new ArrayList<Button>();
	private ViewGroup mTitleLayout;
	int backgroundId;
	Drawable backDrawable;
	/**
	 * Uses the NONE theme, which gives an untitled dialog with a single OK button.
	 */
	public BaseDialog(Context ctx) {
		this(ctx, NONE);

	}

	public BaseDialog(Context ctx, int layoutResId) {
		this(ctx, NONE, layoutResId);

	}

	public BaseDialog(Context context, Themes theme) {
		this(context, theme, R.layout.base_dialog);
	}

	/**
	 * Falls back to NONE when no theme has been set.
	 */
	public final Themes getThemes() {
		return mTheme != null ? mTheme : NONE;
	}

	public int getBackgroundId() {
		return backgroundId;
	}

	/**
	 * The dialog's own id or drawable is tried first; when that yields null, the theme's
	 * backgroundResId is used.
	 */
	public Drawable getBackgroundDrawable() {
		Drawable d = ResourceHelper.getDrawable(getContext().getResources(),
				backgroundId, backDrawable);

		if (d == null)
			d = ResourceHelper.getDrawable(getContext().getResources(),
					getThemes().backgroundResId, null);

		return d;

	}

	public BaseDialog setBackground(int resId) {
		backDrawable = null;
		backgroundId = resId;
		ViewHelper.setBackground(mRootView, getBackgroundDrawable());
		return this;
	}

	public BaseDialog setBackground(Drawable d) {
		backDrawable = d;
		backgroundId = 0;
		ViewHelper.setBackground(mRootView, getBackgroundDrawable());
		return this;
	}

	/**
	 * Changes only the looks reapplied by invalidate(); the existing buttons are kept and are not
	 * rebuilt from the new theme.
	 */
	public BaseDialog setTheme(Themes theme) {
		mTheme = theme;
		invalidate();
		
		return this;
	}

	/**
	 * init() must run first so the views exist before setTheme() invalidates them and setButtons()
	 * fills the button row.
	 */
	public BaseDialog(Context context, Themes theme, int layoutResId) {
		super(context);
		mLayoutResId = layoutResId;

		init();
		
		setTheme(theme);
		setButtons(getThemes().buttons);
	}

	private void init() {
		// The window is made padless and transparent so that only the inflated root view's
		// background shows.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setBackgroundDrawableResource(R.color.transparent);

		getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mRootView = (ViewGroup) getLayoutInflater().inflate(mLayoutResId, null);

		// Hides the platform dialog's own title view; the title bar from the inflated layout is
		// used instead.
		getWindow().findViewById(android.R.id.title).setVisibility(View.GONE);

		getWindow().addContentView(mRootView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		// These lookups go through the overridden findViewById, so they search only the inflated
		// root view.
		mTitleLayout = (ViewGroup) findViewById(R.id.titleBar);
		mIconView = (ImageView) findViewById(android.R.id.icon);
		mTitleView = (TextView) findViewById(android.R.id.title);
		mContentLayout = (ViewGroup) findViewById(android.R.id.content);
		mDividerView = findViewById(R.id.divider);
		mButtonLayout = (ViewGroup) findViewById(R.id.layout_buttons);
		Resources res = getResources();

		if (mContentLayout != null) {
			// The orientation is read once here, so a later rotation does not change this minimum
			// width.
			int dimen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? R.dimen.dialog_min_width_landscape : R.dimen.dialog_min_width_portrait;

			mContentLayout.setMinimumWidth(res.getDimensionPixelSize(dimen));

		}

		// Writes icon ids into the shared static themes, so every dialog using them sees the icons
		// once any dialog has been created from an Activity.
		Context base = ((android.content.ContextWrapper) getContext()).getBaseContext();
		if (base instanceof Activity) {

			RenResources r = RenResources.from((Activity) base, res);

			CANCEL.iconResId = r.getIdentifier("ic_alert_cancel", "drawable",
					getContext().getPackageName());
			DONE.iconResId = r.getIdentifier("ic_alert_done", "drawable",
					getContext().getPackageName());
			ERROR.iconResId = r.getIdentifier("ic_alert_error", "drawable",
					getContext().getPackageName());
			INFO.iconResId = r.getIdentifier("ic_alert_info", "drawable",
					getContext().getPackageName());
			QUESTION.iconResId = r.getIdentifier("ic_alert_qestion",
					"drawable", getContext().getPackageName());
			STOP.iconResId = r.getIdentifier("ic_alert_stop", "drawable",
					getContext().getPackageName());
			WARNING.iconResId = r.getIdentifier("ic_alert_warning",
					"drawable", getContext().getPackageName());
		}

		invalidate();
	}

	public ViewGroup getContentView() {
		return mContentLayout;
	}

	/**
	 * Returns false without changing anything while the root view is unmeasured. For example, with
	 * a 1080 px wide screen, minWidth 300 and maxWidth 200, maxWidth is raised to 300; a measured
	 * width of 500 then gives the root view a width of 300, while a width of 250 keeps
	 * WRAP_CONTENT.
	 */
	public boolean requestLayout() {
		int w = mRootView.getWidth();

		int h = mRootView.getHeight();
		if (w == 0) {
			return false;
		}

		Size s = Environment.getScreenSize(getContext());
		// Clamps every limit to the screen; a zero maximum stays zero and so stays unlimited.
		this.maxWidth = Math.min(this.maxWidth, s.Width);
		this.maxHeight = Math.min(this.maxHeight, s.Height);
		this.minWidth = Math.min(this.minWidth, s.Width);
		this.minHeight = Math.min(this.minHeight, s.Height);

		// A positive maximum is never allowed below the minimum.
		if (maxWidth > 0) {
			maxWidth = Math.max(maxWidth, minWidth);
		}
		if (maxHeight > 0) {
			maxHeight = Math.max(minHeight, maxHeight);
		}
		mRootView.setMinimumWidth(minWidth);
		mRootView.setMinimumHeight(minHeight);

		ViewGroup.LayoutParams p = mRootView.getLayoutParams();

		p.width = (maxWidth > 0 && w > maxWidth) ? maxWidth
				: WindowManager.LayoutParams.WRAP_CONTENT;
		p.height = (maxHeight > 0 && h > maxHeight) ? maxHeight
				: WindowManager.LayoutParams.WRAP_CONTENT;

		mRootView.requestLayout();
		return true;

	}

	/**
	 * Each size setter stores its value first, so if the view is not yet measured the value is
	 * still applied later by the callback started in show().
	 */
	public BaseDialog setMinimumWidth(int width) {

		this.minWidth = width;
		requestLayout();
		return this;
	}

	public BaseDialog setMinimumHeight(int height) {

		this.minHeight = height;
		requestLayout();
		return this;
	}

	public BaseDialog setMaximumWidth(int width) {
		this.maxWidth = width;
		requestLayout();
		return this;
	}

	public BaseDialog setMaximumHeight(int height) {

		this.maxHeight = height;
		requestLayout();
		return this;
	}

	public BaseDialog setPadding(Margin padding) {

		ViewHelper.setPadding(mRootView, padding);
		return this;
	}

	public BaseDialog setPaddingDp(Margin padding) {

		ViewHelper.setPaddingDp(mRootView, padding);
		return this;
	}

	@Override
	public void setContentView(int layoutResID) {

		setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null),
				null);
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, null);
	}

	public void setContentView(View v, int width, int height) {
		setContentView(v, new LinearLayout.LayoutParams(width, height));

	}

	/**
	 * Adds the view to the content area instead of replacing the window content, so repeated calls
	 * stack views.
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {

		if (params == null) {
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

		} else if (!(params instanceof LinearLayout.LayoutParams)) {
			// Other layout param types are converted, keeping only their width and height.
			params = new LinearLayout.LayoutParams(params.width, params.height);
		}
		mContentLayout.addView(view, params);

	}

	/**
	 * Searches only the inflated root view, not the whole window.
	 */
	public View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	/**
	 * Clears the text title so that getTitle() resolves the resource id.
	 */
	@Override
	public void setTitle(int resId) {
		this.mTitleId = resId;
		mTitleCharSequence = "";
		invalidate();

	}

	public int getTitleId() {
		return this.mTitleId;
	}

	/**
	 * Resources.getText returns the default when the id is 0, so a text title is used when no id
	 * is set, and an empty result falls back to the theme's title text.
	 */
	public CharSequence getTitle() {
		CharSequence s = getResources().getText(mTitleId, mTitleCharSequence);
		return StringHelper.isNullOrEmpty(s) ? getResources().getText(getThemes().titleTextResId, "") : s;
	}

	@Override
	public void setTitle(CharSequence title) {
		this.mTitleId = 0;
		mTitleCharSequence = title;
		invalidate();

	}

	public BaseDialog setIcon(Drawable icon) {
		this.mIconId = 0;
		this.mIconDrawable = icon;
		invalidate();
		return this;

	}

	public BaseDialog setIcon(int resId) {
		this.mIconId = resId;
		this.mIconDrawable = null;

		invalidate();
		return this;

	}

	public int getIconId() {
		return this.mIconId;
	}

	/**
	 * An explicit id or drawable wins; otherwise the theme's icon is used, and a null result hides
	 * the icon view.
	 */
	public Drawable getIcon() {
		Drawable d = ResourceHelper.getDrawable(getResources(), mIconId,
				mIconDrawable);
		if (d == null) {
			d = ResourceHelper.getDrawable(getResources(),
					getThemes().iconResId, null);
		}
		return d;
	}

	public Resources getResources() {
		return getContext().getResources();
	}

	/**
	 * Reapplies every visual property from the current fields and theme; all setters call it, so
	 * it must tolerate views that the layout does not contain.
	 */
	public void invalidate() {
		ViewHelper.setBackground(mRootView, getBackgroundDrawable());
		CharSequence title = getTitle();
		if (mTitleView != null) {
			mTitleView.setText(title);
			mTitleView.setTextColor(getThemes().titleTextColor);
		}

		if (mTitleLayout != null) {
			// An empty title hides the title bar.
			mTitleLayout.setVisibility(StringHelper.isNullOrEmpty(title) ? View.GONE
					: View.VISIBLE);
			ViewHelper.setBackground(mTitleLayout, getTitleBarBackground());
		}

		Drawable icon = getIcon();
		if (mIconView != null) {
			mIconView.setImageDrawable(icon);
			mIconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
		}
		// Looked up by the same id as mTitleLayout, so this visibility replaces the one set above.
		// It follows the shown title and the theme's titleBarVisibility.
		View titleBar = findViewById(R.id.titleBar);
		if (titleBar != null)
			titleBar.setVisibility((StringHelper
					.isNullOrEmpty(title) ? View.GONE : getThemes().titleBarVisibility));

		if (mDividerView != null) {
			// The divider above the buttons is shown only when at least one button exists.
			mDividerView.setVisibility(mButtons.size() > 0 ? View.VISIBLE
					: View.GONE);
			mDividerView.getLayoutParams().height = getDividerWidth();
			Drawable d = getDividerBackground();
			ViewHelper.setBackground(mDividerView, d);
			// Dividers sit at the odd positions between the buttons.
			for (int i = 1; i < mButtonLayout.getChildCount(); i += 2) {
				View v = mButtonLayout.getChildAt(i);

				ViewHelper.setBackground(v, d);
				v.getLayoutParams().width = getDividerWidth();
			}
		}
		// A dialog with zero or one button can be closed by back press or outside touch; with two
		// or more, such as QUESTION's Yes and No, only a button can close it.
		setCanceledOnTouchOutside(mButtons.size() <= 1);
		setCancelable(mButtons.size() > 1 ? false : true);
	}

	/**
	 * Without params the view fills the width and wraps its height, unlike setContentView, which
	 * wraps both.
	 */
	public void addContentView(View view, ViewGroup.LayoutParams params) {

		int width = (params != null) ? params.width
				: ViewGroup.LayoutParams.MATCH_PARENT;
		int height = (params != null) ? params.height
				: ViewGroup.LayoutParams.WRAP_CONTENT;

		LinearLayout.LayoutParams p = (params instanceof LinearLayout.LayoutParams) ? (LinearLayout.LayoutParams) params
				: new LinearLayout.LayoutParams(width, height);

		mContentLayout.addView(view, p);
	}

	public void addContentView(View v, int width, int height) {
		mContentLayout.addView(v, new LinearLayout.LayoutParams(width, height));

	}

	public void addContentView(View v, int width, int height, float weight) {
		mContentLayout.addView(v, new LinearLayout.LayoutParams(width, height,
				weight));

	}

	public BaseDialog setDividerBackground(Drawable d) {
		this.dividerBackgroundId = 0;
		this.dividerBackground = d;
		invalidate();
		return this;
	}

	public BaseDialog setDividerBackground(int resId) {
		this.dividerBackgroundId = resId;
		this.dividerBackground = null;
		invalidate();
		return this;
	}

	public int getDividerBackgroundId() {
		return this.dividerBackgroundId;
	}

	public Drawable getDividerBackground() {
		Drawable d = ResourceHelper.getDrawable(getResources(),
				dividerBackgroundId, dividerBackground);
		if (d == null) {
			d = ResourceHelper.getDrawable(getResources(),
					getThemes().dividerResId, null);
		}
		return d;
	}

	/**
	 * invalidate() runs before the dialog appears, and the size callback is posted afterwards so
	 * it can wait for the first measurement.
	 */
	@Override
	public void show() {
		invalidate();
		super.show();
		handler.post(onCheckSizeCallback);

	}

	public BaseDialog setDividerWidth(int width) {

		this.mDividerWidth = width;
		invalidate();
		return this;
	}

	/**
	 * Only a positive explicit width is used; zero or less falls back to the theme's dividerWidth.
	 */
	public int getDividerWidth() {
		return mDividerWidth > 0 ? mDividerWidth : getThemes().dividerWidth;
	}

	public BaseDialog showDontAskAgain(boolean show) {
		if (mDontAskAgainView != null) {
			mDontAskAgainView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public boolean isShowDontAskAgain() {

		return mDontAskAgainView != null
				&& mDontAskAgainView.getVisibility() == View.VISIBLE;
	}

	public boolean isDontAskAgain() {

		return mDontAskAgainView != null && mDontAskAgainView.isChecked();
	}

	public BaseDialog setDontAskAgain(boolean checked) {
		if (mDontAskAgainView != null) {
			mDontAskAgainView.setChecked(checked);
		}
		return this;

	}

	/**
	 * Removes the dividers as well as the buttons, then refreshes divider visibility and
	 * cancelability.
	 */
	public void clearButton() {
		if (mButtonLayout != null)
			mButtonLayout.removeAllViews();
		mButtons.clear();
		invalidate();
	}

	public BaseDialog setTitleBarBackground(Drawable d) {
		this.titleBarBackgroundId = 0;
		this.titleBarBackground = d;
		invalidate();
		return this;
	}

	public BaseDialog setTitleBarBackground(int resId) {
		this.titleBarBackgroundId = resId;
		this.titleBarBackground = null;
		invalidate();
		return this;
	}

	public int getTitleBarBackgroundId() {
		return this.titleBarBackgroundId;
	}

	public Drawable getTitleBarBackground() {
		Drawable d = ResourceHelper.getDrawable(getResources(),
				titleBarBackgroundId, titleBarBackground);
		if (d == null) {
			d = ResourceHelper.getDrawable(getResources(), getThemes().titleBackgroundResId, null);
		}
		return d;
	}

	public BaseDialog setButtonBackground(Drawable d) {
		this.buttonBackgroundId = 0;
		this.buttonBackground = d;
		invalidate();
		return this;
	}

	public BaseDialog setButtonBackground(int resId) {
		this.buttonBackgroundId = resId;
		this.buttonBackground = null;
		invalidate();
		return this;
	}

	public int getButtonBackgroundId() {
		return this.buttonBackgroundId;
	}

	public Drawable getButtonBackground() {
		Drawable d = ResourceHelper.getDrawable(getResources(),
				buttonBackgroundId, buttonBackground);
		if (d == null) {
			d = ResourceHelper.getDrawable(getResources(), getThemes().buttonBackgroundId, null);
		}
		return d;
	}

	/**
	 * Replaces all existing buttons rather than appending to them.
	 */
	public final BaseDialog setButtons(int ...btns) {
		clearButton();

			for (int i : btns) {
				addButton(i);
			}

		return this;
	}

	/**
	 * Returns null when the layout has no button row. Each button after the first is preceded by a
	 * divider, so the children alternate button, divider, button.
	 */
	public Button addButton(CharSequence text) {
		if (mButtonLayout == null)
			return null;
		Button btn = new Button(getContext());
		mButtons.add(btn);
		ViewHelper.setBackground(btn, getThemes().buttonBackgroundId, getButtonBackground());
		btn.setOnClickListener(mOnButtonClick);
		// With s as 4 dp in pixels, this gives 4 dp horizontal and 16 dp vertical padding.
		int s = Converter.DpToPx(getContext().getResources(), 4);
		btn.setPadding(s, s * 4, s, s * 4);
		btn.setMinHeight(Converter.DpToPx(getContext().getResources(), 41));
		btn.setGravity(Gravity.CENTER);
		btn.setText(text);

		// The divider is added with a width of 1 px and full height; invalidate() then sets its
		// width to getDividerWidth().
		if (mButtonLayout.getChildCount() > 0) {
			TextView tv = new TextView(getContext());
			ViewHelper.setBackground(tv, getDividerBackground());
			mButtonLayout.addView(tv, 1, ViewGroup.LayoutParams.MATCH_PARENT);

		}

		// Zero width with weight 1 gives every button an equal share of the row.
		mButtonLayout.addView(btn, new LinearLayout.LayoutParams(0,
				WindowManager.LayoutParams.WRAP_CONTENT, 1));
		invalidate();

		return btn;
	}

	/**
	 * The button's id is set to the string resource id, so listeners can tell buttons apart, for
	 * example R.string.YES from R.string.NO.
	 */
	public Button addButton(int text) {

		Button b = addButton(getResources().getString(text));
		b.setId(text);
		return b;
	}

	public final BaseDialog addButtons(int ...btns) {
			for (int i : btns) {
				addButton(i);
			}
		
		return this;
	}

	/**
	 * Buttons sit at even child positions because dividers occupy the odd ones, so button 2 is
	 * child 4.
	 */
	public Button getButtonAt(int index) {

		return mButtonLayout != null ? (Button) mButtonLayout.getChildAt(index * 2)
				: null;
	}

	/**
	 * Returns a fresh array; changing it does not change the dialog's buttons.
	 */
	public Button[] getButtons() {
		Button[] arr = new Button[mButtons.size()];
		mButtons.toArray(arr);
		return arr;
	}

	/**
	 * Every button shares this listener, which forwards the click to the current
	 * OnButtonClickListener or dismisses the dialog when none is set.
	 */
	private View.OnClickListener mOnButtonClick = new View.OnClickListener() {

		public void onClick(View v) {
			
			if (mOnButtonClickListener != null)
				mOnButtonClickListener.onClick(BaseDialog.this, (Button) v);
			else
				dismiss();
		}
	};

	public BaseDialog setOnButtonClickListener(OnButtonClickListener l) {
		this.mOnButtonClickListener = l;
		return this;

	}

}
