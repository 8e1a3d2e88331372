/*
 * A single menu entry that builds its view lazily and re-applies its text, subtext, icon, theme,
 * padding, margin, size and background to that view on each invalidate. Most setters store a
 * value, call invalidate and return this for chaining. invalidate runs onValidate and then any
 * OnValidateListener. mOwner links the item into a tree: a group owner is the parent, and other
 * owners are used as the owner view when they implement IOwnerView. Context, theme, layout and
 * clicks fall back along that chain, from the item to its parent and then to its owner.
 */
package com.elrilio.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilio.Converter;
import com.elrilio.Margin;
import com.elrilio.R;
import com.elrilio.Size;
import com.elrilio.StringHelper;
import com.elrilio.app.ResourceHelper;
import com.elrilio.widget.ViewHelper;

public class Item implements BaseListItemView.IItem {
	/**
	 * onValidate never reads this flag; it is only stored and returned by isShowAsAction.
	 */
	private boolean mShowAs = true;

	public final Item setShowAsAction(boolean showAs) {
		mShowAs = showAs;
		this.invalidate();
		return this;
	}

	public final boolean isShowAsAction() {
		return mShowAs;
	}

	private Context mContext;
	/**
	 * Set by the View constructor or built once by getView, then reused.
	 */
	View view;

	public Item(Context c, int layoutResId) {
		mContext = c;
		mLayoutResId = layoutResId;
	}

	/**
	 * The given view must be non-null, because a click listener is attached to it at once, except
	 * for groups.
	 */
	public Item(Context c, View v) {
		mContext = c;
		view = v;
		if (!(this instanceof GroupItem))
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Item.this.onItemClick(Item.this);
				}
			});
	}

	/**
	 * 0 means getView uses the parent group's item layout, and if that is also 0, the default
	 * built by onCreateView.
	 */
	int mLayoutResId = 0;

	public Item(Context c) {
		this(c, 0);
	}

	Object mTag;

	public final Item setTag(Object tag) {
		mTag = tag;
		return this;
	}

	@Override
	public final Object getTag() {
		return mTag;
	}

	@Override
	public BaseListItemView.ITopOwnerView getTopOwnerView() {
		// Returns null when there is no owner.
		return this.getOwner() != null ? this.getOwner().getTopOwnerView() : this.getOwner();
	}

	@Override
	public final View getView() {
		Context c = this.getContext();
		// The view is built at most once, and only when a context can be found through the item or
		// its owner.
		if (view == null && c != null) {
			// Picks a layout: the item's own id if positive, else the parent group's item layout,
			// else 0 for the built default.
			view = this.onCreateView(c, mLayoutResId > 0 ? mLayoutResId
					: this.getParent() != null ? this.getParent().getItemLayout() : 0);
			if (view != null) {
				if (view instanceof ViewGroup)
					((ViewGroup) view).setAddStatesFromChildren(true);
				// Groups get no click listener, so tapping a group view never calls onItemClick.
				if (!(this instanceof GroupItem))
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Item.this.onItemClick(Item.this);
						}
					});
			}
		}
		return view;
	}

	@Override
	public final int getLayoutId() {
		return this.mLayoutResId;
	}

	private int mSubTextId = 0;
	private CharSequence mSubTextCharSequence = "";

	public final int getSubTextId() {
		return mSubTextId;
	}

	public final CharSequence getSubText() {
		// Resources.getText returns the given default when the id is not found, so with id 0 the
		// stored CharSequence is returned.
		return this.getResources() != null ? this.getResources().getText(mSubTextId, mSubTextCharSequence) : "";
	}

	public Item setSubText(int resId) {
		mSubTextId = resId;
		this.invalidate();
		return this;
	}

	public Item setSubText(CharSequence text) {
		// Resetting the id makes the stored text win in getSubText.
		mSubTextId = 0;
		mSubTextCharSequence = text;
		this.invalidate();
		return this;
	}

	private Size mMinSize = Size.Empty;

	public Item setMinimumSize(Size s) {
		mMinSize = s;
		this.invalidate();
		return this;
	}

	@Override
	public Size getMinimumSize() {
		return mMinSize;
	}

	int mTextId;
	CharSequence mText = "";

	public final Context getContext() {
		// An item's own context wins; otherwise it borrows its owner's, which is how an item built
		// without a context still gets one once attached.
		return mContext != null ? mContext : this.getOwner() != null ? this.getOwner().getContext() : null;
	}

	public final Resources getResources() {
		return this.getContext().getResources();
	}

	public final int getTextId() {
		return mTextId;
	}

	public final CharSequence getText() {
		return this.getResources() != null ? this.getResources().getText(mTextId, mText) : "";
	}

	public Item setText(int resId) {
		mTextId = resId;
		this.invalidate();
		return this;
	}

	public Item setText(CharSequence text) {
		mTextId = 0;
		mText = text;
		this.invalidate();
		return this;
	}

	private int titleImageResId = 0;
	private Drawable titleImageDrawable;

	public final int getImageId() {
		return titleImageResId;
	}

	BaseListItemView.OnItemClickListener mOnItemClickListener;

	@Override
	public Item setOnItemClickListener(BaseListItemView.OnItemClickListener l) {
		mOnItemClickListener = l;
		return this;
	}

	@Override
	public final int getViewIndex() {
		View v = this.getView();
		// The position among sibling views in the parent ViewGroup, or -1 when not attached.
		// Calling this may build the view.
		return v != null && v.getParent() != null ? ((ViewGroup) v.getParent()).indexOfChild(v) : -1;
	}

	@Override
	public final int getIndex() {
		// The position in the parent group's item list, or the owner's if there is no parent, or
		// -1 when detached. This can differ from getViewIndex.
		return this.getParent() != null ? this.getParent().getItems().indexOf(this) : this.getOwner() != null ? this
				.getOwner().getItems().indexOf(this) : -1;
	}

	private OnValidateListener mOnValidateListener;

	public interface OnValidateListener {
		public void onValidate(boolean children);
	}

	@Override
	public final void invalidate() {
		// The listener is always told false, meaning children were not re-rendered.
		this.onValidate();
		if (mOnValidateListener != null)
			mOnValidateListener.onValidate(false);
	}

	@Override
	public final int getLevel() {
		// Counts group ancestors: a top-level item is 0, and an item in a group inside another
		// group is 2.
		return this.getParent() != null ? this.getParent().getLevel() + 1 : 0;
	}

	public Item setOnValidateListener(OnValidateListener l) {
		mOnValidateListener = l;
		return this;
	}

	protected void onValidate() {
		View v = this.getView();
		ListItemThemes t = this.getTheme();
		Resources res = this.getResources();
		// Rendering is skipped when there is no view yet. getTheme never returns null, because it
		// falls back to a new ListItemThemes.
		if (v == null || t == null || res == null)
			return;
		v.setClickable(mClickable);
		Margin titlePadding = this.getPadding();
		// An item with no padding of its own takes the theme's group or item title padding.
		if (titlePadding.isEmpty())
			titlePadding = this.isGroup() ? t.groupTitlePadding : t.itemTitlePadding;
		// The icon keeps only the top and bottom of the title padding. The title bar keeps left,
		// top and bottom and drops the right side, so the title text runs to the edge.
		Margin iconPadding = new Margin(0, titlePadding.Top, 0, titlePadding.Bottom);
		Margin titleBarPadding = new Margin(titlePadding.Left, titlePadding.Top, 0, titlePadding.Bottom);
		ImageView ivIcon = (ImageView) this.getView().findViewById(R.id.ivIcon);
		if (ivIcon != null) {
			Drawable d = this.getImageDrawable();
			ivIcon.setImageDrawable(d);
			ViewHelper.setPaddingDp(ivIcon, iconPadding);
			// An item with no drawable hides the icon, so the title takes its space.
			ivIcon.setVisibility(d != null ? View.VISIBLE : View.GONE);
		}
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		if (tvTitle != null) {
			tvTitle.setText(t.groupTitleUpCase && this.isGroup() ? this.getText().toString()
					.toUpperCase(res.getConfiguration().locale) : this.getText());
			tvTitle.setSingleLine(t.groupTitleSingleLine);
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Converter.SpToPx(res, this.isGroup() ? t.groupTitleTextSize : t.itemTitleTextSize));
			tvTitle.setTextColor(ResourceHelper.getColorStateList(res, this.isGroup() ? t.groupTitleTextColorId
					: t.itemTitleTextColorId, Converter.toColorStateList(res.getColor(R.color.black))));
		}
		TextView tvSub = (TextView) v.findViewById(R.id.tvSubTitle);
		CharSequence s = this.getSubText();
		if (tvSub != null) {
			if (StringHelper.isNullOrEmpty(s)) {
				tvSub.setVisibility(View.GONE);
			} else {
				tvSub.setText(s);
				tvSub.setVisibility(View.VISIBLE);
				tvSub.setSingleLine(t.itemSubTitleSingleLine);
				// The subtitle is drawn 2 sp smaller than the item title: a 16 sp theme title
				// gives 14 sp.
				tvSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, Converter.SpToPx(res, t.itemTitleTextSize - 2));
				tvSub.setTextColor(ResourceHelper.getColorStateList(res, t.itemSubTitleTextColorId,
						Converter.toColorStateList(res.getColor(R.color.gray_99))));
			}
		}

		View titleBar = v.findViewById(R.id.titleBar);
		if (titleBar != null) {
			ViewHelper.setPaddingDp(titleBar, titleBarPadding);
		} else if (tvTitle != null)
			ViewHelper.setPaddingDp(tvTitle, titleBarPadding);
		// A positive background set through setBackground wins. Otherwise a non-group item picks
		// its theme background by position among its sibling views: with 3 siblings, index 0 gets
		// the top background, index 2 the bottom, and index 1 keeps the middle one. A lone child
		// gets the single background.
		int backgroundId = backgroundResId;
		if (backgroundId <= 0) {
			backgroundId = this.isGroup() ? t.groupBackgroundId : t.middleItemBackgroundId;
			if (!this.isGroup()) {
				int index = this.getViewIndex();
				if (v.getParent() != null) {
					ViewGroup vg = (ViewGroup) v.getParent();
					if (vg.getChildCount() == 0)
						backgroundId = t.emptyItemBackgroundId;
					else if (vg.getChildCount() == 1)
						backgroundId = t.singleItemBackgroundId;
					else if (index == 0)
						backgroundId = t.topItemBackgroundId;
					else {
						if (index == vg.getChildCount() - 1)
							backgroundId = t.bottomItemBackgroundId;
					}
				}
			}
		}
		// The minimum size is given in dp; an empty Size means the theme's itemMinHeight and
		// itemMinWidth are used instead.
		v.setMinimumHeight(Converter.DpToPx(this.getResources(),
				this.getMinimumSize().IsEmpty() ? t.itemMinHeight : this.getMinimumSize().Height));
		v.setMinimumWidth(Converter.DpToPx(this.getResources(),
				this.getMinimumSize().IsEmpty() ? t.itemMinWidth : this.getMinimumSize().Width));
		ViewHelper.setBackground(v, backgroundId, null);
		// A non-empty item margin replaces the theme's group or item margin.
		ViewHelper.setMarginDp(
				v,
				this.getMargin().isEmpty() ? (this.isGroup() ? t.groupMargin : t.itemMargin) : this.getMargin());
		ViewHelper.setPaddingDp(v, this.getMargin().isEmpty() ? (this.isGroup() ? t.groupPadding : t.itemPadding)
				: this.getMargin());
	}

	public Item setBackground(int resId) {
		backgroundResId = resId;
		this.invalidate();
		return this;
	}

	public final int getBackgroundId() {
		return backgroundResId;
	}

	private int backgroundResId = 0;

	private Margin mMargin = Margin.Empty;

	@Override
	public Item setMargin(Margin m) {
		mMargin = m;
		this.invalidate();
		return this;
	}

	@Override
	public Margin getMargin() {
		return mMargin;
	}

	private Margin mPadding = Margin.Empty;

	@Override
	public Item setPadding(Margin m) {
		mPadding = m;
		this.invalidate();
		return this;
	}

	@Override
	public Margin getPadding() {
		return mPadding;
	}

	BaseListItemView.IOwner mOwner;

	@Override
	public BaseListItemView.IOwnerView getOwner() {
		BaseListItemView.IGroupItem g = this.getParent();
		// An item in a group gets its owner through the group, so every item in a tree reports the
		// same owner as its top group.
		return g != null ? g.getOwner()
				: mOwner instanceof BaseListItemView.IOwnerView ? (BaseListItemView.IOwnerView) mOwner : null;
	}

	@Override
	public BaseListItemView.IGroupItem getParent() {
		// An item counts as having a parent only when its owner is a group item.
		return mOwner instanceof BaseListItemView.IGroupItem ? (BaseListItemView.IGroupItem) mOwner : null;
	}

	public final int getImageResourceId() {
		return this.titleImageResId;
	}

	public final Drawable getImageDrawable() {
		// The resource id is passed first and the stored drawable as the fallback, so after
		// setImage(int) a positive id takes the lead.
		return this.getResources() != null ? ResourceHelper.getDrawable(this.getResources(), titleImageResId,
				this.titleImageDrawable) : this.titleImageDrawable;
	}

	public Item setImage(int id) {
		titleImageResId = id;
		this.invalidate();
		return this;
	}

	public Item setImage(Bitmap bitmap) {
		// The bitmap is wrapped using this item's resources, so the item needs a context before
		// this call.
		return this.setImage(new BitmapDrawable(this.getResources(), bitmap));
	}

	public Item setImage(Drawable image) {
		// Clearing the id lets the given drawable be used by getImageDrawable.
		titleImageResId = 0;
		titleImageDrawable = image;
		this.invalidate();
		return this;
	}

	protected View onCreateView(Context c, int layoutResId) {
		if (layoutResId > 0) {
			return LayoutInflater.from(c).inflate(layoutResId, null);
		}

		// Default layout: an icon followed by the title in one row
		LinearLayout l = new LinearLayout(c);
		l.setId(R.id.titleBar);
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setGravity(Gravity.CENTER_VERTICAL);
		ImageView iv = new ImageView(this.getContext());
		iv.setId(R.id.ivIcon);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The icon is a fixed 41 dp square, converted to pixels for this device.
		int size = Converter.DpToPx(this.getResources(), 41);
		l.addView(iv, size, size);
		TextView tv = new TextView(c);
		tv.setId(R.id.tvTitle);
		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		l.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return l;
	}

	@Override
	public final void onItemClick(BaseListItemView.IItem item) {
		// Unless the listener consumes the click, pass it up to the parent, owner or top owner
		if (mOnItemClickListener == null || (mOnItemClickListener != null && !mOnItemClickListener.onClick(getOwner(), (Item) item))) {
			// The clicked item is passed along unchanged, so a parent or owner receives the
			// original child, not itself. A listener that returns true stops the chain.
			if (this.getParent() != null)
				this.getParent().onItemClick(item);
			else if (this.getOwner() != null)
				this.getOwner().onItemClick(item);
			else if (this.getTopOwnerView() != null)
				this.getTopOwnerView().onItemClick(item);
		}
	}

	@Override
	public boolean isGroup() {
		return false;
	}

	private ListItemThemes mThemes;

	@Override
	public final ListItemThemes getTheme() {
		// The theme is looked up in order: own theme, parent's theme, owner's theme. With none set
		// anywhere, a new default theme is built on each call.
		return mThemes != null ? mThemes : this.getParent() != null ? this.getParent().getTheme()
				: this.getOwner() != null ? this.getOwner().getTheme() : new ListItemThemes();
	}

	@Override
	public Item setThemes(ListItemThemes t) {
		// A null theme is ignored and keeps the current one.
		if (t != null) {
			mThemes = t;
			this.invalidate();
		}
		return this;
	}

	private boolean mClickable = true;

	@Override
	public Item setClickable(boolean clickable) {
		mClickable = clickable;
		this.invalidate();
		return this;
	}

	@Override
	public boolean isClickable() {
		return mClickable;
	}

	@Override
	public Item setEnable(boolean enabled) {
		View v = this.getView();
		if (v != null)
			v.setEnabled(enabled);
		return this;
	}

	@Override
	public boolean isEnable() {
		View v = this.getView();
		// With no view, the item reports enabled, and isVisible likewise reports visible.
		return v != null ? v.isEnabled() : true;
	}

	@Override
	public Item setVisible(boolean visible) {
		View v = this.getView();
		if (v != null)
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	@Override
	public boolean isVisible() {
		View v = this.getView();
		return v == null ? true : v.getVisibility() == View.VISIBLE;
	}
}
