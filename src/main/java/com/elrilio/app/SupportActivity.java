/*
 * Wraps an Activity to build a sliding-menu layout around its content and to route lifecycle,
 * back-key and alert calls through one helper. The host forwards calls in: dispatchSetContentView
 * creates the view tree under the activity's content root, places the caller's view in it and
 * fills annotated fields. After that, the menu, title and action-view methods can be used. The
 * look comes from one static AppThemes value shared by all instances, and onThemeChanged pushes it
 * onto the menu bar, title bar, header, title area and content frame. The slide listener keeps the
 * up icon's direction in step with the panel and forwards events to an optional OnSlideListener.
 */
package com.elrilio.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velnozo.apps.R;
import com.elrilio.Converter;
import com.elrilio.dialog.Alert;
import com.elrilio.dialog.BaseDialog;
import com.elrilio.dialog.BaseDialog.OnButtonClickListener;
import com.elrilio.widget.DropdownTextView;
import com.elrilio.widget.DropdownTextView.ItemView;
import com.elrilio.widget.ViewHelper;

import java.lang.reflect.Field;

public class SupportActivity {
	public static final int FEATURE_NO_TITLE = 1;
	public static final int FEATURE_SLIDING_MENU = 2;


	private Alert mAlert;



	private ViewGroup mRootView;
	private LinearLayout mContainerContentView;
	private LinearLayout mLeftLayout;
	private RelativeLayout mTitleLayout;
	private FrameLayout mContentView;
	private View mContentActionView;
	private FrameLayout mActionView;
	private Activity mActivity;
	private boolean mCreated = false;
	private TitleBar mTitleBar;
	private SlidingPanel mSlidingPanel;
	private MenuBar mMenuBar;
	private boolean mEnableSlidingMenu = true;
	SlidingPanel.PanelSlideListener mCustomSlidingPanelListener;
	private OnSlideListener mOnSlideListener;
	/**
	 * Registered on the panel in createContentView. It sets the up icon's direction as the panel
	 * opens or closes, and relays each event to mOnSlideListener when one is set.
	 */
	SlidingPanel.PanelSlideListener mOnSlidingListener = new SlidingPanel.PanelSlideListener() {

		@Override
		public void onPanelSlide(View panel, float pos) {
			if (mOnSlideListener != null) {
				// The open flag is read from the panel on every slide step, and pos is passed
				// through unchanged.
				mOnSlideListener.onSlide(getSlidingPanel().isOpen(), pos);
			}
		}

		@Override
		public void onPanelOpened(View panel) {
			{
				// An open panel shows the up drawable as the theme gives it, while onPanelClosed
				// and onThemeChanged show it mirrored, so these three places must keep the same
				// rule.
				ImageView iv = (ImageView) mActivity
						.findViewById(android.R.id.icon1);
				if (iv != null) {
					Drawable d = ViewHelper.getDrawable(iv.getResources(),
							getCurrentThemes().titleBar.upResId,
							getCurrentThemes().titleBar.upDrawable);
					iv.setImageDrawable(d);
				}
			}
			if (mOnSlideListener != null) {
				mOnSlideListener.onOpen(true);
			}
		}

		@Override
		public void onPanelClosed(View panel) {
			{// closed panel shows the mirrored "up" icon
				ImageView iv = (ImageView) mActivity
						.findViewById(android.R.id.icon1);
				if (iv != null) {
					Drawable d = ViewHelper.getDrawable(iv.getResources(),
							getCurrentThemes().titleBar.upResId,
							getCurrentThemes().titleBar.upDrawable);
					iv.setImageDrawable(new BitmapDrawable(iv.getResources(),
							Converter.flipHorizontal(d)));
				}
			}
			if (mOnSlideListener != null) {
				mOnSlideListener.onOpen(false);
			}
		}

	};
	/**
	 * Static, so one theme is shared by every instance in the process; setTheme on one instance
	 * changes what all of them read, though only that instance re-applies it at once.
	 */
	private static AppThemes mCurrentTheme = AppThemes.LIGHT;

	static {
		// Runs once when the class loads and sets the icon of each shared dialog theme constant,
		// so dialogs shown after this class loads use these drawables.
		BaseDialog.DONE.iconResId = R.drawable.ic_alert_done;
		BaseDialog.ERROR.iconResId = R.drawable.ic_alert_error;
		BaseDialog.INFO.iconResId = R.drawable.ic_alert_info;
		BaseDialog.QUESTION.iconResId = R.drawable.ic_alert_qestion;
		BaseDialog.STOP.iconResId = R.drawable.ic_alert_stop;
		BaseDialog.WARNING.iconResId = R.drawable.ic_alert_warning;
		BaseDialog.CANCEL.iconResId = R.drawable.ic_alert_cancel;
	}

	public SupportActivity(Activity activity) {
		this.mActivity = activity;
	}

	public View findViewById(int id) {
		return mActivity.findViewById(id);
	}

	public LayoutInflater getLayoutInflater() {
		return mActivity.getLayoutInflater();
	}

	public void dispatchOnCreate(Bundle savedInstanceState) {

	}

	/**
	 * Builds the tree root → sliding panel → (menu column holding the MenuBar, then a vertical
	 * content column of title area and content frame) and returns the frame that receives the
	 * caller's view. Each call builds and adds a new tree and reassigns the fields.
	 */
	private FrameLayout createContentView() {
		mRootView = ((ViewGroup) mActivity.findViewById(android.R.id.content));
		mSlidingPanel = new SlidingPanel(mActivity);
		mSlidingPanel.setId(R.id.sliding_panel);
		this.mSlidingPanel.setPanelSlideListener(mOnSlidingListener);
		{// main menu
			mLeftLayout = new LinearLayout(mActivity);
			mLeftLayout.setOrientation(LinearLayout.VERTICAL);
			{
				mMenuBar = new MenuBar(mActivity);
				mMenuBar.setTheme(getCurrentThemes().slidingMenu);
				mLeftLayout.addView(mMenuBar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}// main menu

			// The menu column is added to the panel before the content column, with its width of
			// 300dp converted to pixels for the current display.
			mSlidingPanel
					.addView(mLeftLayout,
							Converter.DpToPx(
									mActivity.getResources(), 300), ViewGroup.LayoutParams.MATCH_PARENT);
		}
		mContainerContentView = new LinearLayout(mActivity);
		mContainerContentView.setOrientation(LinearLayout.VERTICAL);
		{
			mTitleLayout = new RelativeLayout(mActivity);
			{
				mActionView = new FrameLayout(mActivity);
				// The action view starts hidden with a white background; added after the title bar
				// in the same RelativeLayout, it is drawn over the title bar when shown.
				mActionView.setBackgroundColor(Color.WHITE);
				mActionView.setVisibility(View.GONE);
				{
					mTitleBar = new TitleBar(mActivity);
					mTitleLayout.addView(mTitleBar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					mTitleLayout.addView(mActionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
			}
			{
				mContentView = new FrameLayout(mActivity);
				// The new frame takes android.R.id.content, so the frame returned here carries the
				// same id the platform gives the root content view.
				mContentView.setId(android.R.id.content);
				mContainerContentView.addView(mTitleLayout, ViewGroup.LayoutParams.MATCH_PARENT,
						Converter.DpToPx(mActivity.getResources(), 59));
				// Height 0 with weight 1 makes the frame take all the height left under the 59dp
				// title area.
				mContainerContentView.addView(
						mContentView,
						new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
			}
			mSlidingPanel.addView(mContainerContentView);
		}
		{
			mRootView.addView(mSlidingPanel);
		}
		// The theme is applied only after the views exist, so the null checks in onThemeChanged
		// pass and the new views get styled; the panel then starts open.
		mCreated = true;
		onThemeChanged();
		mSlidingPanel.openPane();
		return mContentView;
	}

	/**
	 * Moves the content column between the panel and the root: with sliding on it goes back inside
	 * the panel, otherwise it sits directly in the root and the panel is hidden. Needs
	 * createContentView to have run, since it uses the column and root fields.
	 */
	public void enableSlideMenu(boolean enable) {
		ViewHelper.removeChildView(mContainerContentView);
		if (enable) {
			mSlidingPanel.addView(mContainerContentView);
			mSlidingPanel.setVisibility(View.VISIBLE);
		} else {
			mRootView.addView(mContainerContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mSlidingPanel.setVisibility(View.GONE);
		}
		mEnableSlidingMenu = enable;
	}

	public void setDragBeginSlideMenuSize(int size) {
		mSlidingPanel.setDragBeginSize(size);
	}

	public boolean isEnableSlideMenu() {
		return mEnableSlidingMenu;
	}

	public boolean isDragMenuEnable() {
		return this.mSlidingPanel.isDragEnable();
	}

	public LinearLayout getLeftLayout() {
		return mLeftLayout;
	}

	public boolean isOpenMenu() {
		// Returns false before the panel exists instead of dereferencing null.
		return this.mSlidingPanel != null ? this.mSlidingPanel.isOpen() : false;

	}

	public boolean isTouchSlideMenu() {
		return isEnableSlideMenu() && this.getSlidingPanel().isDragEnable();

	}

	public static interface OnSlideListener {
		public void onSlide(boolean isOpen, float pos);

		public void onOpen(boolean isOpen);
	}

	public void setOnSlideListener(OnSlideListener l) {
		this.mOnSlideListener = l;
	}

	public void dispatchOnConfigurationChanged(Configuration config) {
		// Needs the panel to exist; the change is only forwarded to it.
		this.mSlidingPanel.onOrientationChanged();
	}

	protected SlidingPanel getSlidingPanel() {
		return mSlidingPanel;
	}

	/**
	 * Does nothing while the slide menu is disabled, so callers need not check isEnableSlideMenu
	 * first.
	 */
	public final void openMenu(boolean open) {
		if (this.isEnableSlideMenu()) {
			if (open) {
				getSlidingPanel().openPane();
			} else {
				getSlidingPanel().closePane();

			}
		}

	}

	/**
	 * When the title bar already has the requested visibility, the whole title area takes it;
	 * otherwise the area stays visible and only the action view changes. Example: GONE while the
	 * title bar is visible keeps the area shown and slides the action view up out of sight.
	 * INVISIBLE skips the animation step below.
	 */
	public final void showActionBar(int visibility) {
		if (mTitleBar.getVisibility() == visibility) {
			mTitleLayout.setVisibility(visibility);
		} else {
			mTitleLayout.setVisibility(View.VISIBLE);
			mActionView.setVisibility(visibility);
		}
		if (visibility != View.INVISIBLE) {
			// Re-attaches the stored action content when the frame is empty, before it is shown.
			if (mActionView.getChildCount() == 0) {
				attachActionView();
			}
			TranslateAnimation animation;
			if (visibility == View.VISIBLE) {
				// Offsets are in pixels: showing slides in from 100px above, hiding slides up by
				// 100px, each over 400ms.
				animation = new TranslateAnimation(0, 0, -100, 0);
			} else {
				animation = new TranslateAnimation(0, 0, 0, -100);
			}
			animation.setDuration(400);
			mActionView.setAnimation(animation);
			mActionView.setVisibility(visibility);
		}
	}

	public final void showActionBar(View v) {
		this.setActionBar(v);
		this.showActionBar(View.VISIBLE);
	}

	public final void setActionBar(View v) {
		ViewHelper.removeChildView(v);
		// The view is kept so it can be attached later, since attachActionView does nothing until
		// createContentView has made the frame.
		mContentActionView = v;
		attachActionView();
	}

	/**
	 * Replaces whatever the frame holds with the stored content view; both must exist, so a view
	 * set before createContentView is attached when showActionBar finds the frame empty.
	 */
	private void attachActionView() {
		if (mActionView != null && mContentActionView != null) {
			mActionView.removeAllViews();
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			p.gravity = Gravity.CENTER_VERTICAL;
			mActionView.addView(mContentActionView, p);
		}
	}

	/**
	 * Unlike showActionBar(GONE), leaves the title area's visibility alone and only hides the
	 * action view with the same 100px, 400ms slide.
	 */
	public final void hideActionBar() {
		if (mActionView != null) {
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -100);
			ta.setDuration(400);
			mActionView.setAnimation(ta);
			mActionView.setVisibility(View.GONE);
		}
	}

	public final void alert(String msg, OnButtonClickListener l) {
		alert(msg, Alert.NONE, l);
	}

	public final void alert(int resId, OnButtonClickListener l) {
		alert(mActivity.getResources().getString(resId), Alert.NONE, l);

	}

	public final void alert(int resId, BaseDialog.Themes theme, OnButtonClickListener l) {
		alert(mActivity.getString(resId), theme, l);

	}

	/**
	 * Only one Alert is made per instance. Later calls show it again with the new theme, message
	 * and listener.
	 */
	public final void alert(String msg, BaseDialog.Themes theme,
			OnButtonClickListener l) {
		if (mAlert == null) {
			mAlert = Alert.show(mActivity, theme, msg, l, new int[]{});
		} else {
			mAlert.setTheme(theme).show(msg, l);
		}
	}

	/**
	 * Mirror of showActionBar: the title area takes the value only when the action view already
	 * has it; otherwise the area stays visible and just the title bar changes. Example: hiding the
	 * title while the action view is shown leaves the action view on screen.
	 */
	public void setTitleVisibility(int visibility) {
		if (mActionView.getVisibility() == visibility) {
			mTitleLayout.setVisibility(visibility);

		} else {
			mTitleLayout.setVisibility(View.VISIBLE);

			mTitleBar.setVisibility(visibility);
		}
	}

	public ItemView addSubTitle(int resId) {
		return mTitleBar.getSubTitleView().add(resId);
	}

	public ItemView addSubTitle(CharSequence title) {
		return mTitleBar.getSubTitleView().add(title);
	}

	public void setSelectedSubTitle(CharSequence title) {
		mTitleBar.getSubTitleView().setSelection(title);

	}

	public int getTitleVisibility() {
		// Reports GONE before the title bar exists.
		return mTitleBar != null ? mTitleBar.getVisibility() : View.GONE;
	}

	public void dispatchSetContentView(int layoutResID) {
		// Inflated with no parent, so the layout root's own layout params are not generated and
		// the frame params below make it fill the content frame.
		dispatchSetContentView(
				getLayoutInflater().inflate(layoutResID, null),
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

	}

	public void dispatchSetContentView(View view) {
		dispatchSetContentView(
				view,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public void dispatchSetContentView(View view, ViewGroup.LayoutParams params) {
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Non-frame params keep only width and height, and null falls back to filling the frame.
		if (params != null) {
			if (!(params instanceof FrameLayout.LayoutParams)) {
				p = new FrameLayout.LayoutParams(params.width, params.height);
			} else {
				p = (FrameLayout.LayoutParams) params;
			}
		}
		// The content must be in the tree before fields are bound, because the lookups below
		// search the tree just built.
		createContentView().addView(view, p);

		// inject views into fields annotated with @Resource when the activity has @BindResource
		com.elrilio.annotation.BindResource bindable = mActivity
				.getClass().getAnnotation(
						com.elrilio.annotation.BindResource.class);
		// Only fields declared on the concrete activity class are scanned, not inherited ones.
		Field[] fields = mActivity.getClass().getDeclaredFields();
		if (bindable != null && bindable.value()) {

			for (Field f : fields) {
				com.elrilio.annotation.Resource resource = f
						.getAnnotation(com.elrilio.annotation.Resource.class);
				// Ids of zero or below are skipped; a failed assignment is printed and the loop
				// goes on to the next field.
				if (resource != null && resource.value() > 0) {
					try {
						f.setAccessible(true);
						f.set(mActivity, findViewById(resource.value()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void dispatchOnResume() {

	}

	/**
	 * Asks for confirmation instead of finishing at once. On OK the activity is cast to
	 * ISupportActivity to call foreClose, so it must implement that interface. OK is recognised by
	 * comparing the clicked button's id with R.string.OK, the id passed in the button array.
	 */
	public void dispatchFinish() {
		Alert.show(mActivity,
				mActivity.getString(R.string.WANT_EXIT),
				new OnButtonClickListener() {

					@Override
					public void onClick(DialogInterface dlg, Button btn) {
						dlg.dismiss();
						if (btn.getId() == R.string.OK) {
							((ISupportActivity) mActivity).foreClose();
						}
					}
				}, new int[]{R.string.OK, R.string.CANCEL});
	}

	public void dispatchOnCreateMenu() {

	}

	public void dispatchOnCreateActionMenu() {

	}

	public void dispatchOnPause() {

	}

	public final MenuBar getActionBar() {
		return mTitleBar != null ? mTitleBar.getActionBar() : null;
	}

	public final MenuBar getMenuBar() {
		return mMenuBar;
	}

	ViewGroup getDecorView() {
		return ((ViewGroup) mActivity.getWindow().getDecorView());
	}

	public static final AppThemes getCurrentThemes() {
		// Null can only come from setTheme(null), and it is replaced by LIGHT here so callers
		// always get a value.
		if (mCurrentTheme == null) {
			mCurrentTheme = AppThemes.LIGHT;
		}
		return mCurrentTheme;
	}

	public final void setTheme(AppThemes theme) {
		mCurrentTheme = theme;
		onThemeChanged();

	}

	/**
	 * Each view step is guarded by a null check, so before createContentView only the final
	 * background call is reached. Header and title area heights come from the theme in dp,
	 * converted to pixels, and replace the 59dp set at creation.
	 */
	protected void onThemeChanged() {
		if (mSlidingPanel != null) {
			{// the "up" icon is mirrored while the menu is closed
				ImageView iv = (ImageView) mActivity
						.findViewById(android.R.id.icon1);
				if (iv != null) {
					Drawable d = ViewHelper.getDrawable(iv.getResources(),
							getCurrentThemes().titleBar.upResId,
							getCurrentThemes().titleBar.upDrawable);
					if (!mSlidingPanel.isOpen()) {
						d = new BitmapDrawable(iv.getResources(),
								Converter.flipHorizontal(d));
					}
					iv.setImageDrawable(d);
				}
			}
		}
		if (mMenuBar != null) {
			mMenuBar.setTheme(getCurrentThemes().slidingMenu);
		}
		if (mTitleBar != null) {
			mTitleBar.setTheme(getCurrentThemes().titleBar);
		}
		{
			View header = mMenuBar != null ? getMenuBar().getHeaderLayout() : null;
			if (header != null) {
				header.getLayoutParams().height = Converter.DpToPx(
						mActivity.getResources(),
						getCurrentThemes().titleBar.height);
				ViewHelper.setBackground(header,
						getCurrentThemes().titleBar.backgroundResId,
						getCurrentThemes().titleBar.backgroundDrawable);
			}
		}
		if (mTitleLayout != null) {
			mTitleLayout.getLayoutParams().height = Converter.DpToPx(
					mActivity.getResources(),
					getCurrentThemes().titleBar.height);
			ViewHelper.setBackground(mTitleLayout,
					getCurrentThemes().titleBar.backgroundResId,
					getCurrentThemes().titleBar.backgroundDrawable);
		}
		ViewHelper.setBackground(mContentView,
				getCurrentThemes().backgroundResId,
				getCurrentThemes().backgroundDrawable);
	}

	public boolean isShowActionView() {
		return mActionView.getVisibility() == View.VISIBLE;
	}

	public DropdownTextView getSubTitleView() {
		return mTitleBar.getSubTitleView();
	}

	public TitleBar getTitleBar() {
		return mTitleBar;
	}

	/**
	 * Back closes one layer per press, in this order: subtitle dropdown, overflow menu, action
	 * view, then the slide menu. With sliding enabled, a closed panel is opened first and only a
	 * press while it is open finishes the activity. Needs the title bar to exist.
	 */
	public void dispatchOnBackPressed() {
		if (getSubTitleView().isShowing()) {
			getSubTitleView().show(false);
		} else if (getActionBar().isMoreOverFlowViewShowing()) {
			getActionBar().showMoreOverFlowView(false);
		} else if (isShowActionView()) {
			hideActionBar();
		} else if (isEnableSlideMenu()) {
			if (!getSlidingPanel().isOpen()) {
				getSlidingPanel().openPane();
			} else {
				mActivity.finish();
			}

		} else {

			mActivity.finish();
		}

	}

}
