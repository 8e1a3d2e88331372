/*
 * Builds a collapsible section: a clickable title row holding an arrow image, single-line text and
 * a menu bar, with a content panel under it that is shown or hidden. Tapping the title row calls
 * setExpand with the opposite of the current state, and setExpand tells the listener. The override
 * of invalidate reapplies the theme, text and icon to the title row and picks the arrow image from
 * the expand state, so every setter calls it. Theme fields are plain public values that take
 * effect only at the next invalidate.
 */
package com.elrilio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnozo.apps.R;
import com.elrilio.Converter;
import com.elrilio.ImageAndText;
import com.elrilio.Margin;
import com.elrilio.Size;
import com.elrilio.app.MenuBar;

public class ExpandView extends LinearLayout
{

	private LinearLayout mTitleLayout;
	private FrameLayout mPanel;
	private TextView mTextView;
	private MenuBar mToolBar;
 	private OnExpandListener mOnExpandListener;

 	public void setOnExpandListener(OnExpandListener onExpandListener)
	{
		mOnExpandListener = onExpandListener;
	}

	/**
	 * Attached to the whole title row, so a tap anywhere on it toggles the panel from its current
	 * visibility.
	 */
	private OnClickListener mOnClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			setExpand(!isExpand());
			ExpandView.this.invalidate();
		}
	};
	/**
	 * Title text is kept apart from the TextView so invalidate can blank the view when
	 * mImageAndText hides text and restore it later.
	 */
	private CharSequence mText;
	private ImageAndText mImageAndText = ImageAndText.Text;
	private Drawable mIcon;
	private ImageView mExpandView;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ExpandView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public ExpandView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ExpandView(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{

		// Clears any children so the title row is always child 0 and the panel child 1.
		removeAllViews();

		this.setOrientation(VERTICAL);
		mTitleLayout = new LinearLayout(getContext());
		mTitleLayout.setOrientation(HORIZONTAL);
		mTitleLayout.setOnClickListener(mOnClickListener);
		// Lets the title row's selector background show the pressed state of its children.
		mTitleLayout.setAddStatesFromChildren(true);
		mTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
		mTitleLayout.setMinimumHeight(com.elrilio.Converter.DpToPx(getResources(), 41));
		addView(mTitleLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mExpandView = new ImageView(getContext());
		// The arrow starts hidden and invalidate shows it only once a theme image resolves to a
		// drawable.
		mExpandView.setVisibility(GONE);
		mExpandView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mTitleLayout.addView(mExpandView, Converter.DpToPx(getResources(), 9), Converter.DpToPx(getResources(), 9));

		mTextView = new TextView(getContext());
		mTextView.setSingleLine();
		mTextView.setMinimumHeight(com.elrilio.Converter.DpToPx(getResources(), 41));
		ViewHelper.setPadding(mTextView, new Margin(4, 8, 4, 8));
		// Zero width with weight 1 gives the text all the space left between the arrow and the
		// toolbar.
		mTitleLayout.addView(mTextView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		mToolBar = new MenuBar(getContext());
		mTitleLayout.addView(mToolBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mPanel = new FrameLayout(getContext());
		// The panel starts hidden, so isExpand is false until setExpand(true) or a tap on the
		// title.
		mPanel.setVisibility(GONE);
		mPanel.setMinimumHeight(com.elrilio.Converter.DpToPx(getResources(), 41));
		mPanel.setBackgroundColor(Color.parseColor("#f0f0f0"));
		addView(mPanel, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		invalidate();
	}

	public MenuBar getToolBar()
	{
		return mToolBar;
	}

	/**
	 * Shows or hides the panel and swaps the arrow to match. The listener is called on every call,
	 * even when the state does not change.
	 */
	public ExpandView setExpand(boolean b)
	{
		mPanel.setVisibility(b ? VISIBLE : GONE);
		invalidate();
		if (mOnExpandListener != null)
		{
			mOnExpandListener.onExpand(this, b);
		}
		return this;
	}

	/**
	 * Expand state has no separate flag; changing the visibility of the panel from getContentView
	 * changes this result without calling the listener.
	 */
	public final boolean isExpand()
	{
		return mPanel.getVisibility() == VISIBLE;
	}

	public interface OnExpandListener
	{
		void onExpand(ExpandView expandView, boolean isExpand);
	}

	/**
	 * Created lazily by getTheme, so the first invalidate builds it with its defaults.
	 */
	private Themes mThemes;

	public final Themes getTheme()
	{
		if (mThemes == null)
			mThemes = new Themes();
		return mThemes;
	}

	/**
	 * Holds the title row's look; after changing a field, call invalidate on the ExpandView to
	 * apply it.
	 */
	public class Themes
	{
		public float textSize = 13;
		public int backgroundResId = R.drawable.bg_menu_item_light_selector;
		public Drawable backgroundDrawable;
		public int titleBackgroundResId;
		public int contentBackgroundResId;
		public int expandResId;
		public Drawable expandDrawable;
		public int collapseResId;
		public Drawable collapseDrawable;
		public int titleGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		public int textColor;
		public int textColorResId = R.drawable.txt_menu_item_selector;
		public Typeface titleTypeface = Typeface.DEFAULT;
		public Size imageFixSize = new Size(24, 24);

	}

	@Override
	public void invalidate()
	{

		com.elrilio.widget.ViewHelper.setBackground(mTitleLayout, this.getTheme().backgroundResId, this.getTheme().backgroundDrawable);
		// The child views are checked for null because this method reads them through fields that
		// may still be unset.
		if (mTextView != null)
		{
			mTextView.setTextSize(this.getTheme().textSize);
			// Text is shown only when the ImageAndText mode allows it; otherwise the view is given
			// an empty string.
			mTextView.setText(mImageAndText.showText() ? mText : "");
			mTextView.setGravity(this.getTheme().titleGravity);
			mTextView.setTypeface(this.getTheme().titleTypeface);
			com.elrilio.widget.ViewHelper.setTextColor(mTextView, this.getTheme().textColorResId, this.getTheme().textColor);
			com.elrilio.widget.ViewHelper.setImageAndText(mTextView, mImageAndText, -1, mIcon, mText, this.getTheme().imageFixSize);
		}
		if (mExpandView != null)
		{
			// When the panel is visible the expand pair (resource id and drawable) is used,
			// otherwise the collapse pair; both go to ViewHelper.setImage.
			com.elrilio.widget.ViewHelper.setImage(mExpandView, isExpand() ? this.getTheme().expandResId : this.getTheme().collapseResId, isExpand() ? this.getTheme().expandDrawable : this.getTheme().collapseDrawable);
			// If neither value of the chosen pair yields a drawable, the arrow is removed from the
			// layout so the text starts at the left edge.
			mExpandView.setVisibility(mExpandView.getDrawable() != null ? VISIBLE : GONE);
		}

	}

	public ImageAndText getImageAndText()
	{
		return mImageAndText;
	}

	public ExpandView setImageAndText(ImageAndText imageAndText)
	{
		mImageAndText = imageAndText;
		invalidate();
		return this;
	}

	public ExpandView setText(CharSequence text)
	{
		mText = text;
		invalidate();
		return this;
	}

	public ExpandView setText(int text)
	{
		// The string resource is resolved once here and stored as plain text.
		mText = this.getContext().getResources().getString(text);
		invalidate();
		return this;
	}

	public Drawable getIcon()
	{
		return mIcon;
	}

	public ExpandView setIcon(Drawable icon)
	{
		this.mIcon = icon;
		this.invalidate();
		return this;
	}

	public ExpandView setIcon(int iconRes)
	{
		return setIcon(getContext().getResources().getDrawable(iconRes));
	}

	public ViewGroup getContentView()
	{
		return mPanel;
	}

	/**
	 * Content goes into a FrameLayout, so several added views stack on top of each other inside
	 * the panel.
	 */
	public ExpandView addContentView(View v)
	{
		mPanel.addView(v);
		return this;
	}

	public ExpandView addContentView(View v, int width, int height)
	{
		mPanel.addView(v, width, height);
		return this;
	}

}
