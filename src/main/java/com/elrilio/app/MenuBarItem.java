/*
 * Builds one entry of a MenuBar as a small view tree: a clickable title row (expand or check
 * marker, icon, title and subtitle) above a container that holds child entries. The add method
 * nests a new MenuBarItem under this one and puts its root view into that container. Padding and
 * theme follow from the item's level and from whether its root view sits in a vertical
 * LinearLayout. invalidate re-applies the theme and marker and decides where the container lives:
 * under the title row in a vertical parent, or inside a PopupWindow shown as a drop-down in a
 * horizontal one. A click on a leaf passes the item up through each ancestor's listener and ends
 * in MenuBar setting or reporting the checked item.
 */
package com.elrilio.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnozo.apps.R;
import com.elrilio.Converter;
import com.elrilio.ImageAndText;
import com.elrilio.Margin;
import com.elrilio.StringHelper;
import com.elrilio.app.MenuThemes.ItemStyle;
import com.elrilio.widget.ViewHelper;

import java.util.ArrayList;

/**
 * Setters return this so calls can be chained. The root view's id and tag double as the item id
 * and item tag.
 */
public class MenuBarItem implements MenuItem {
	public static int SUBTITLE_RIGHT = 0;
	public static int SUBTITLE_BOTTOM = 1;
	/**
	 * The show-as-action value is only stored and returned here; the default is
	 * SHOW_AS_ACTION_IF_ROOM.
	 */
	public static final int SHOW_AS_ACTION_NEVER = 0;
	public static final int SHOW_AS_ACTION_IF_ROOM = 1;
	public static final int SHOW_AS_ACTION_ALWAYS = 2;
	
	/**
	 * Every item in one tree shares the same MenuBar. mParent stays null for a top-level item.
	 */
	MenuBar mBaseMenu;
	View mActionView;
	MenuBarItem mParent;
	
	LinearLayout mRootView;
	LinearLayout mTitleLayout;
	ImageView mExpandView;
	ImageView mIconView;
	LinearLayout mImageAndTextLayout;
	LinearLayout mTitleContent;
	TextView mTextView;
	TextView mSubTextView;
	/**
	 * Holds the child item views plus any extra views from addView. In a horizontal parent it is
	 * moved into mPopupWindow.
	 */
	LinearLayout mExpandLayout;
	ArrayList<MenuBarItem> mItems;
	MenuBar.OnItemClickListener mOnSelectedItemListener;
	MenuItem.OnActionExpandListener mOnActionExpandListener;
	ActionProvider mActionProvider;
	PopupWindow mPopupWindow;
	
	/**
	 * Depth used for padding and for picking a theme. It changes only through internalSetLevel and
	 * incLevel.
	 */
	private int mLevel = 0;
	private ImageAndText mImageAndText = ImageAndText.Text;
	private OnClickListener mOnClickListener =new OnClickListener() {
		@Override
		public void onClick(View v) {
			MenuBarItem.this.onClick();
		}
	};
	private ItemStyle mThemes = null;
	/**
	 * While true, invalidate does nothing, so several changes can be batched before one refresh.
	 */
	private boolean mValidating = false;
	/**
	 * Shortcuts are only stored and returned by this class.
	 */
	char mAlphabeticShortcut = ' ';
	char mNumericShortcut = '0';
	private boolean mCheckedOrExpanded = false;
	private boolean mCheckable = false;
	private int mShowAsAction = SHOW_AS_ACTION_IF_ROOM;
	
	MenuBarItem(MenuBar menuBar) {
		mBaseMenu = menuBar;
		init();
	}
	
	/**
	 * mParent must be assigned before init runs, because init reaches getMenuBar and the padding
	 * code through invalidate.
	 */
	MenuBarItem(MenuBarItem parent) {
		mParent = parent;
		mBaseMenu = parent.getMenuBar();
		init();
	}
	
	/**
	 * The root view is vertical: the title row first, then the hidden expand layout. Inside the
	 * title row sit a 9dp-square marker and an image-and-text block with weight 1, which takes the
	 * remaining width.
	 */
	private void init() {
		mRootView = new LinearLayout(getContext());
		mRootView.setOrientation(LinearLayout.VERTICAL);
		
		mTitleLayout = new LinearLayout(getContext());
		mTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
		mTitleLayout.setOnClickListener(mOnClickListener);
		// Lets pressed and selected states of the child views show on the title row background.
		mTitleLayout.setAddStatesFromChildren(true);
		mTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
		mTitleLayout.setMinimumHeight(Converter.DpToPx(getContext().getResources(), 49));
		
		mExpandView = new ImageView(getContext());
		mExpandView.setVisibility(View.GONE);
		mExpandView.setScaleType(ScaleType.CENTER_INSIDE);
		int fixSize = Converter.DpToPx(getContext().getResources(), 9);
		mImageAndTextLayout = new LinearLayout(getContext());		
		mImageAndTextLayout.setOrientation(LinearLayout.HORIZONTAL);
		mIconView = new ImageView(getContext());
		mIconView.setScaleType(ScaleType.CENTER_INSIDE);
		mIconView.setVisibility(View.GONE);
		
		mTextView = new TextView(getContext());
		mTextView.setSingleLine();
		mTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		mSubTextView = new TextView(getContext());
		mSubTextView.setSingleLine();
		mSubTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		mSubTextView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
		mSubTextView.setTextSize(10);
		// The title text gets the MenuBar's item padding. Per-level indentation is applied to the
		// title row in onItemPaddingChanged.
		ViewHelper.setPadding(mTextView, getMenuBar().getItemPadding());
		
		mTitleContent = new LinearLayout(getContext());
		mTitleContent.setOrientation(LinearLayout.VERTICAL);
		
		
		mItems = new ArrayList<MenuBarItem>();
		mExpandLayout = new LinearLayout(getContext());		
		mExpandLayout.setOrientation(LinearLayout.VERTICAL);
		mExpandLayout.setVisibility(View.GONE);
		
		mRootView.addView(mTitleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
		mTitleLayout.addView(mExpandView, fixSize, fixSize);
		mTitleLayout.addView(mImageAndTextLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		mImageAndTextLayout.addView(mIconView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mImageAndTextLayout.addView(mTitleContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Weight 1 with zero height lets the title take whatever height the subtitle leaves free.
		mTitleContent.addView(mTextView, ViewGroup.LayoutParams.MATCH_PARENT, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		mTitleContent.addView(mSubTextView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mRootView.addView(mExpandLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		mPopupWindow = new PopupWindow(getContext());
		// The popup sizes to its content. Because a background drawable is set, a touch outside
		// the popup dismisses it.
		mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.dialog_bottom_light));
		
		// Applies the theme once at construction. No children exist yet and the root view has no
		// parent, so the item is styled as a detached leaf.
		invalidate(false);
	}
	
	/**
	 * A view added here makes the expand layout non-empty, so onClick expands instead of
	 * selecting. It is not counted in mItems, so isGroupItem stays false.
	 */
	public MenuBarItem addView(View view) {
		mExpandLayout.addView(view);
		return this;
	}
	
	/**
	 * Sets the level, then recomputes padding for this item and, in a vertical parent, for its
	 * children too.
	 */
	void internalSetLevel(int level) {
		mLevel = level;
		this.onItemPaddingChanged();
	}
	
	/**
	 * Adds one level to the whole subtree. Each child recomputes its padding after its own
	 * increment, but this item's padding is not recomputed here.
	 */
	void incLevel() {
		mLevel++;
		for(MenuBarItem item : mItems) {
			item.incLevel();
			item.onItemPaddingChanged();
		}
	}
	
	/**
	 * Works on a copy of the MenuBar padding so the shared Margin is not changed. In a vertical
	 * parent the left padding grows with depth: a base left of 10 px at level 2 gives 10 × 3 = 30
	 * px. A horizontal parent clears the padding.
	 */
	public void onItemPaddingChanged() {
		if(isVertical()) {
			Margin margin = getMenuBar().getItemPadding().cloneInstance();
			margin.Left *= getLevel() + 1;
			// A child of an item whose own root view sits in a horizontal layout gets at least
			// 16dp of right padding.
			if(getParent() != null && !getParent().isVertical()) {
				margin.Right =  Math.max(margin.Right, Converter.DpToPx(getContext().getResources(), 16));
			}
			ViewHelper.setPadding(mTitleLayout, margin);
			for(MenuBarItem item : mItems) {
				item.onItemPaddingChanged();
			}
		}
		else {
			ViewHelper.setPadding(mTitleLayout, Margin.Empty);
		}
	}
	
	/**
	 * The child takes this item as its parent and fills the full width of the expand layout. No
	 * invalidate is run, so the marker and popup placement update only on the next invalidate.
	 */
	public MenuBarItem add(CharSequence title) {
		MenuBarItem item = new MenuBarItem(this);
		item.setTitle(title);
		mItems.add(item);
		mExpandLayout.addView(item.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return item;
	}
	
	public final MenuBarItem add(int title) {
		return add(getContext().getString(title));
	}
	
    public final MenuBarItem addItem(int title) {
        return add(getContext().getString(title));
    }
	
	public final int getLevel() {
		return mLevel;
	}
	
	public ImageAndText getImageAndText() {
		return mImageAndText;
	}
	
	/**
	 * Changing the arrangement rebuilds the icon and text layout immediately.
	 */
	public MenuBarItem setImageAndText(ImageAndText value) {
		this.mImageAndText = value;
		doLayout();
		return this;
	}
	
	public final Context getContext() {
		return mBaseMenu.getContext();
	}
		
	/**
	 * Only shows or hides the expand layout, and always returns true.
	 */
	public boolean showActionView(boolean toExpanded) {
		mExpandLayout.setVisibility(toExpanded ? View.VISIBLE : View.GONE);
		return true;
	}
	
	public boolean collapseActionView() {
		return showActionView(false);
	}
	
	public boolean expandActionView() {
		return showActionView(true);
	}
	
	public ActionProvider getActionProvider() {
		return null;
	}
	
	public View getActionView() {
		return mActionView;
	}
	
	public View getView() {
		return mRootView;
	}
	
	public MenuBarItem setOnSelectedItemListener(MenuBar.OnItemClickListener l) {
		mOnSelectedItemListener = l;
		return this;
	}
	
	/**
	 * True only when the root view is attached to a vertical LinearLayout. A detached view, as
	 * during init, counts as not vertical.
	 */
	boolean isVertical() {
		ViewGroup group = (ViewGroup) getView().getParent();
		return (group != null && group instanceof LinearLayout && ((LinearLayout)group).getOrientation() == LinearLayout.VERTICAL);
	}
	
	/**
	 * A leaf with an empty expand layout delivers the click. A group in a vertical parent toggles
	 * inline. A group in a horizontal parent toggles its popup just below this item's view.
	 */
	public MenuBarItem onClick() {		
		if(mExpandLayout.getChildCount() == 0) {
			onClick(this);
		}
		else {
			if(isVertical()) {
				mExpandLayout.setVisibility(mExpandLayout.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
			}
			else {
				if(mPopupWindow.isShowing()) mPopupWindow.dismiss();
				else mPopupWindow.showAsDropDown(getView(), 0, 0);
			}
		}
		return this;
	}
	
	/**
	 * An explicit theme wins. Otherwise the per-level style is used, clamped to the last entry:
	 * with 3 styles, level 5 uses index 2.
	 */
	public ItemStyle getThemes() {
		MenuThemes render=getMenuBar().getRender();
		return mThemes != null ? mThemes : render.Item[mLevel < render.Item.length ? mLevel : render.Item.length - 1];
	}
	
	public MenuBarItem setThemes(ItemStyle theme) {
		mThemes = theme;
		invalidate(true);
		return this;
	}
	
	/**
	 * Turning validation off triggers one full refresh that reaches the children.
	 */
	public MenuBarItem setValidating(boolean value) {
		mValidating = value;
		if(!mValidating) {
			invalidate(true);
		}
		return this;
	}
	
	/**
	 * Re-applies background, padding, text style and subtitle visibility. It then configures the
	 * marker and places the expand layout according to whether the item has children and how its
	 * parent is oriented.
	 */
	public void invalidate(boolean invalidateItems) {
		if(!mValidating) {
			MenuThemes render=getMenuBar().getRender();
			ItemStyle style= getThemes();
			ViewHelper.setBackground(mTitleLayout,style.backgroundResId, style.background);
			internalSetLevel(mLevel);
			if(mTextView != null) {
				mTextView.setTextSize(style.textSize);
				mTextView.setTypeface(style.textTypeface);
				ViewHelper.setTextColor(mTextView, style.textColorResId, style.textColor);
			} 
			if( mSubTextView != null) {
				// An empty or null subtitle collapses its view so the title can use the full
				// height.
				mSubTextView.setVisibility(StringHelper.isNullOrEmpty(getSubTitle()) ? View.GONE : View.VISIBLE);
			}
			if(mExpandView != null) {
				// For a leaf the marker acts as a check box: it is visible when checkable.
				// Otherwise it is invisible in a vertical bar, which keeps text aligned, and
				// removed in a horizontal one.
				if(mItems.size() == 0) {
					mExpandView.setVisibility(
							mCheckable
							? View.VISIBLE 
							: 	getMenuBar().getOrientation() == LinearLayout.VERTICAL ?  View.INVISIBLE  : View.GONE );
					boolean checked= isChecked();
					ViewHelper.setImage(mExpandView, checked ? render.expandResId : render.collapseResId, checked ?render.expandDrawable : render.collapseDrawable);
				}
				else if(this.isVertical()) {
					mRootView.setMinimumWidth(Converter.DpToPx(getContext().getResources(), 160));
					// mItems is non-empty in this branch, so the marker always ends up VISIBLE.
					mExpandView.setVisibility(mItems.size() > 0 ? View.VISIBLE : getMenuBar().getOrientation() == LinearLayout.VERTICAL ? View.INVISIBLE : View.GONE );
					boolean expanded=this.isExpanded();
					ViewHelper.setImage(mExpandView, expanded ? render.expandResId : render.collapseResId, expanded ?render.expandDrawable : render.collapseDrawable);
					if(!mRootView.equals(mExpandLayout.getParent())) {
						ViewHelper.addChildView(mRootView, mExpandLayout);
					}
				}
				else {
					// A group in a horizontal parent gets a 41dp minimum width and a fixed
					// collapse arrow.
					mRootView.setMinimumWidth(Converter.DpToPx(getContext().getResources(), 41));
					mExpandView.setVisibility(mItems.size() > 0 ? View.VISIBLE : getMenuBar().getOrientation() == LinearLayout.VERTICAL ? View.INVISIBLE :View.GONE );
					ViewHelper.setImage(mExpandView, render.collapseResId, render.collapseDrawable);
					
					// in a horizontal parent the sub items are shown in the popup
					if(mRootView.equals(mExpandLayout.getParent())) {
						ViewHelper.removeChildView(mExpandLayout);
						mPopupWindow.setContentView(mExpandLayout);
					}
					// Inside the popup the layout stays visible; showing and hiding is left to the
					// popup itself.
					mExpandLayout.setVisibility(View.VISIBLE);
				}
			}
			// Only with invalidateItems set does the refresh reach the whole subtree.
			if(isGroupItem() && invalidateItems) {
				for(MenuBarItem item : mItems) {
					item.invalidate(true);
				}
			}
		}
	}
	
	/**
	 * In a horizontal parent the expand layout stays VISIBLE inside the popup, so this reports
	 * true whether or not the popup is showing.
	 */
	public boolean isExpanded() {
		return mExpandLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Each level dismisses its own popup and hides the overflow view. This item's listener is
	 * asked first; only if it is absent or returns false is the parent asked, and the parent
	 * repeats the same steps. The parent's call always returns true, so a nested item ends in
	 * onCheckedItem at this level after its ancestors have run. Only a top-level item whose
	 * listener is missing or returns false reaches setCheckedItem.
	 */
	final boolean onClick(MenuBarItem item) {
		mPopupWindow.dismiss();
		getMenuBar().showMoreOverFlowView(false);
		if( ( mOnSelectedItemListener == null ? false : this.mOnSelectedItemListener.onClick(getMenuBar(), item) )
				|| ( mParent == null ? false : mParent.onClick(item) )) {
			mBaseMenu.onCheckedItem(item);
		}
		else {
			mBaseMenu.setCheckedItem(item);
		}
		return true;
	}
	
	/**
	 * Drops all child views and items without refreshing the marker or popup placement.
	 */
	public void clear() {
		mExpandLayout.removeAllViews();
		mItems.clear();
	}
	
	public MenuBarItem setTag(Object value) {
		mRootView.setTag(value);
		return this;
	}
	
	public final Object getTag() {
		return mRootView.getTag();
	}
	
	@Override
	public char getAlphabeticShortcut() {
		return mAlphabeticShortcut;
	}

	/**
	 * A top-level item reports -1. A child reports its parent's id.
	 */
	@Override
	public int getGroupId() {
		return mParent != null ? mParent.getItemId() : -1;
	}

	@Override
	public Drawable getIcon() {
		return mIconView.getDrawable();
	}

	@Override
	public Intent getIntent() {
		return null;
	}

	/**
	 * The id lives on the root view, so it is View.NO_ID until setId is called.
	 */
	@Override
	public int getItemId() {
		return mRootView.getId();
	}

	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	@Override
	public char getNumericShortcut() {
		return mNumericShortcut;
	}

	@Override
	public final int getOrder() {
		// The position among siblings, taken from the parent's item list or from the MenuBar for a
		// top-level item.
		return mParent != null ? mParent.mItems.indexOf(this) : getMenuBar().indexOfChild(this);
	}

	@Override
	@Deprecated
	public SubMenu getSubMenu() {
		return null;
	}

	@Override
	public final CharSequence getTitle() {
		return mTextView.getText();
	}

	public final CharSequence getSubTitle() {
		return mSubTextView.getText();
	}

	@Override
	public CharSequence getTitleCondensed() {
		return mTitleCondensed;
	}

	@Override
	@Deprecated
	public boolean hasSubMenu() {
		return false;
	}

	@Override
	public boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public boolean isCheckable() {
		// In a vertical bar every leaf is checkable whatever mCheckable says. In a horizontal bar
		// only items marked with setCheckable are checkable, with or without children.
		return (mItems.size() == 0 && getMenuBar().getOrientation() == LinearLayout.VERTICAL) || (mCheckable && getMenuBar().getOrientation() == LinearLayout.HORIZONTAL);
	}

	@Override
	public boolean isChecked() {
		// The checked state is the title row's selected flag, and it is ignored while the item is
		// not checkable.
		return isCheckable() && mTitleLayout.isSelected();
	}

	@Override
	public boolean isEnabled() {
		return mRootView != null && mRootView.isEnabled();
	}

	@Override
	public boolean isVisible() {
		return mRootView != null && mRootView.getVisibility() == View.VISIBLE;
	}

	@Override
	public MenuBarItem setActionProvider(ActionProvider actionProvider) {
		return null;
	}

	@Override
	public MenuBarItem setActionView(View view) {
		mActionView = view;
		return this;
	}
	
	public final MenuBarItem setActionView(int resId) {
		return setActionView(LayoutInflater.from(getContext()).inflate(resId, null));
	}

	@Override
	public MenuBarItem setAlphabeticShortcut(char alphaChar) {
		mAlphabeticShortcut = alphaChar;
		return this;
	}

	@Override
	public MenuBarItem setCheckable(boolean checkable) {
		mCheckable = checkable;
		this.invalidate(false);
		return this;
	}

	@Override
	public MenuBarItem setChecked(boolean checked) {
        // Not checkable means the selected flag is left alone, but the marker is still refreshed.
        if (isCheckable() && this.mTitleLayout != null) {
        	mTitleLayout.setSelected(checked);
        }
		this.invalidate(false);
		return this;
	}

	@Override
	public MenuBarItem setEnabled(boolean enabled) {
		mRootView.setEnabled(enabled);
		return this;
	}

	public final boolean isGroupItem() {
		return mItems.size()>0;
	}
	
	@Override
	public MenuBarItem setIcon(Drawable icon) {
		mIconView.setImageDrawable(icon);
		return this;
	}

	@Override
	public final MenuBarItem setIcon(int iconRes) {
		return setIcon(getContext().getResources().getDrawable(iconRes));
	}

	@Override
	public MenuBarItem setIntent(Intent intent) {
		return null;
	}

	@Override
	public MenuBarItem setNumericShortcut(char numericChar) {
		this.mNumericShortcut = numericChar;
		return this;
	}

	@Override
	public MenuBarItem setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
		mOnActionExpandListener = listener;
		return this;
	}

	@Override
	@Deprecated
	public MenuBarItem setOnMenuItemClickListener(
			OnMenuItemClickListener menuItemClickListener) {
		return this;
	}

	@Override
	public MenuBarItem setShortcut(char numericChar, char alphaChar) {
		this.mNumericShortcut=numericChar;
		this.mAlphabeticShortcut=alphaChar;
		return this;
	}

	@Override
	public void setShowAsAction(int actionEnum) {
		mShowAsAction = actionEnum;
	}
	
	public int getShowAsAction() {
		return mShowAsAction;
	}

	@Override
	@Deprecated
	public MenuBarItem setShowAsActionFlags(int actionEnum) {
		return null;
	}

	@Override
	public MenuBarItem setTitle(CharSequence title) {
		mTextView.setText(title);
		return this;
	}

	@Override
	public final MenuBarItem setTitle(int title) {
		return setTitle(getContext().getText(title));
	}
	
	public MenuBarItem setSubTitle(CharSequence title) {
		mSubTextView.setText(title);
		invalidate(false);
		return this;
	}
	
	
	public MenuBarItem setSubTitle(int titleResId) {
		mSubTextView.setText(titleResId);
		invalidate(false);
		return this;
	}
	
	/**
	 * Horizontal places the subtitle to the right of the title, with both wrapping their width;
	 * vertical stacks it below at full width.
	 */
	public MenuBarItem setTitleOrientation(int orientation) {
		LinearLayout titleContent=(LinearLayout)mSubTextView.getParent();
		titleContent.setOrientation(orientation);
		if(orientation==LinearLayout.HORIZONTAL) {
			mTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mSubTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else {
			mTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mSubTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		doLayout();
		return this;
	}
	
	/**
	 * Image lets the icon fill the block. Above or below stacks the icon, with its height fixed by
	 * the MenuBar, at index 0 or 1. Before or after places it in a row at index 0 or 1. Any other
	 * value only centres the block.
	 */
	private void doLayout() {
		if(mIconView != null) {
			if(mImageAndText == ImageAndText.Image) {
				mIconView.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			else if(mImageAndText == ImageAndText.ImageAboveText || mImageAndText == ImageAndText.ImageBelowText) {				
				mImageAndTextLayout.setOrientation(LinearLayout.VERTICAL);						
				mIconView.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, getMenuBar().getFixImageSize().Height ));
				mTitleContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  mImageAndText == ImageAndText.ImageAboveText ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));				
				mImageAndTextLayout.setGravity(Gravity.CENTER);
				mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
				ViewHelper.addChildView(mImageAndTextLayout, mIconView, mImageAndText == ImageAndText.ImageAboveText ? 0 : 1);
			}			
			else if(mImageAndText == ImageAndText.ImageBeforText || mImageAndText == ImageAndText.ImageAfterText) {
				mImageAndTextLayout.setOrientation(LinearLayout.HORIZONTAL);
				mTitleContent.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));				
				mImageAndTextLayout.setGravity(Gravity.CENTER_VERTICAL);																		
				ViewHelper.addChildView(mImageAndTextLayout, mIconView, mImageAndText == ImageAndText.ImageBeforText ? 0 : 1);
			}
			else {
				mTitleContent.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));				
				mImageAndTextLayout.setGravity(Gravity.CENTER);
			}
		}
		// Finally the ImageAndText value decides whether the text part and the icon show at all.
		mTitleContent.setVisibility(mImageAndText.showText() ?  View.VISIBLE : View.GONE);
		mIconView.setVisibility(mImageAndText.showImage() ?  View.VISIBLE : View.GONE);
	}
	
	public final int getSubTitleOrientation() {
		LinearLayout titleContent=(LinearLayout)mSubTextView.getParent();
		return titleContent.getOrientation();
	}

	@Override
	public MenuBarItem setTitleCondensed(CharSequence title) {
		mTitleCondensed = title;
		return this;
	}
	private CharSequence mTitleCondensed;

	@Override
	public MenuBarItem setVisible(boolean visible) {
		mRootView.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public final MenuBar getMenuBar() {
		return mBaseMenu;
	}
	
	public final MenuBarItem getParent() {
		return mParent;
	}
	
	/**
	 * The id set here is what findItem matches and what children report as their group id.
	 */
	public MenuBarItem setId(int id) {
		mRootView.setId(id);
		return this;
	}
	
	public int getId() {
		return getItemId();
	}
	
	/**
	 * Searches direct children only and returns the first match, or null when none matches.
	 */
	public MenuBarItem findItem(int id) {
		for(MenuBarItem item : mItems) {
			if(item.getId() == id) {
				return item;
			}
		}
		return null;
	}
}
