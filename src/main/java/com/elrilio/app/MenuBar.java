/*
 * Menu implemented as a LinearLayout of MenuBarItem views, with a header area, a content area and
 * an overflow popup. In horizontal orientation, trimItems places each item in the content row or
 * the overflow panel, based on its showAsAction and on the width it measures. A vertical bar shows
 * every item inside a scroll view. invalidate(true) applies the current MenuThemes drawables and
 * then re-runs that placement, and it is called after adds, clears, theme changes and orientation
 * changes. The bar also tracks checked items and reports selections to one OnItemClickListener.
 */
package com.elrilio.app;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.elrilio.Converter;
import com.elrilio.ImageAndText;
import com.elrilio.Margin;
import com.elrilio.Size;
import com.elrilio.widget.ViewHelper;

import java.util.ArrayList;

public class MenuBar extends LinearLayout implements Menu {

	private LinearLayout mHeaderLayout;
	private LinearLayout mContentLayout;
	private LinearLayout mMoreOverFlowPanel;

	private ImageButton mMoreOverFlowItem;

	/**
	 * Opens the overflow popup directly below the overflow button.
	 */
	private View.OnClickListener mOnMoreOverClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupWindow.showAsDropDown(mMoreOverFlowItem, 0, 0);

		}
	};
	private Size mFixImageSize;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public MenuBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(attrs);
	}

	public MenuBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.init(attrs);
	}

	public MenuBar(Context context) {
		super(context);
		this.init(null);
	}

	/**
	 * Field initializers run after the superclass constructor and before init, so resources are
	 * already available here. The default is 4dp of padding on the left and right.
	 */
	private Margin mItemPadding = this.getDefaultItemPadding();

	/**
	 * Image slots are a fixed 24dp square. The overflow button stays hidden until trimItems puts
	 * something in the overflow panel. setOrientation is called last because the override needs
	 * every layout and the popup built first.
	 */
	private void init(AttributeSet attrs) {
		int s = Converter.DpToPx(this.getResources(), 24);
		mFixImageSize = new Size(s, s);
		mHeaderLayout = new LinearLayout(this.getContext());
		mHeaderLayout.setOrientation(HORIZONTAL);

		mContentLayout = new LinearLayout(this.getContext());

		mMoreOverFlowItem = new ImageButton(this.getContext());
		mMoreOverFlowItem.setScaleType(ImageView.ScaleType.CENTER);
		mMoreOverFlowItem.setOnClickListener(this.mOnMoreOverClick);
		mMoreOverFlowItem.setVisibility(View.GONE);

		mMoreOverFlowPanel = new LinearLayout(this.getContext());
		mMoreOverFlowPanel.setOrientation(VERTICAL);
		mMoreOverFlowPanel.setMinimumWidth(200);

		ScrollView sv = new ScrollView(this.getContext());
		sv.addView(mMoreOverFlowPanel, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		mPopupWindow = new PopupWindow(this.getContext());
		mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setContentView(sv);

		this.setOrientation(VERTICAL);
	}

	protected Margin getDefaultItemPadding() {
		int s = Converter.DpToPx(this.getResources(), 4);
		return new Margin(s, 0, s, 0);
	}

	/**
	 * A null padding becomes Margin.Empty, and every item is told to re-apply it.
	 */
	public final void setItemPadding(Margin value) {
		mItemPadding = (value == null) ? Margin.Empty : value;
		for (MenuBarItem item : this.getItems()) {
			item.onItemPaddingChanged();
		}
	}

	public final Margin getItemPadding() {
		return mItemPadding;
	}

	private PopupWindow mPopupWindow;

	/**
	 * Rebuilds the bar's children for the new orientation. The null check lets this run before
	 * init has built the child layouts. removeChildView first detaches the content layout from any
	 * previous ScrollView, so it can be added again.
	 */
	@Override
	public void setOrientation(int orientation) {

		super.setOrientation(orientation);
		this.removeAllViews();
		ViewHelper.removeChildView(mContentLayout);
		if (mContentLayout != null) {
			mContentLayout.setOrientation(orientation);

			if (this.getOrientation() == LinearLayout.VERTICAL) {
				mContentLayout.setGravity(Gravity.TOP);
				ScrollView sc = new ScrollView(this.getContext());
				sc.addView(mContentLayout, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				this.addView(mHeaderLayout, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				// A vertical bar has no overflow button: every item scrolls in the content area.
				this.addView(sc, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT, 0));
			} else {
				mContentLayout.setGravity(Gravity.RIGHT);
				this.addView(mHeaderLayout, LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
				// Weight 1 with width 0 lets the right-aligned content take whatever space the
				// header and overflow button leave free.
				this.addView(mContentLayout, new LayoutParams(0,
						LayoutParams.MATCH_PARENT, 1));
				this.addView(mMoreOverFlowItem, new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
			this.invalidate(true);
		}
	};

	@Override
	public void invalidate() {

		// Every plain invalidate call, from any caller, re-applies the theme and re-runs item
		// placement.
		invalidate(true);
	}

	/**
	 * Reapplies the theme drawables; a positive resource id wins over the theme's drawable object.
	 * With children true, items are refreshed and then redistributed by trimItems.
	 */
	public void invalidate(boolean children) {
		if (mPopupWindow != null)
			mPopupWindow
					.setBackgroundDrawable(this.getRender().dropdownResId > 0 ? this
							.getResources().getDrawable(
									this.getRender().dropdownResId) : this
							.getRender().dropdownDrawable);

		if (mMoreOverFlowItem != null) {
			ViewHelper.setImage(mMoreOverFlowItem,
					this.getRender().moreOverFlowResId,
					this.getRender().moreOverFlowDrawable);
			ViewHelper.setBackground(
					mMoreOverFlowItem,
					this.getRender().Item[0].backgroundResId,
					this.getRender().Item[0].background);
			// Keeps the horizontal overflow button square by setting its width to the bar height.
			// The layout params are null until the button is added to a parent.
			ViewGroup.LayoutParams p = mMoreOverFlowItem.getLayoutParams();
			if (p != null)
				p.width = this.getOrientation() == HORIZONTAL ? this
						.getHeight() : 0;

		}
		if (children) {
			for (MenuBarItem item : this.getItems()) {
				item.invalidate(true);
			}
			this.trimItems();
		}
	}

	/**
	 * Runs only for horizontal bars that have items. For a bar 480 px wide and 48 px high,
	 * minWidth is 48 and maxSize is 480 - 96 = 384, which keeps two square slots free. Before the
	 * first measure, maxSize is not positive, so no item moves. Each item's view is detached
	 * before it is placed, so repeated calls never add a view twice. Text widths come from the
	 * last layout pass.
	 */
	public void trimItems() {
		if (this.getOrientation() != VERTICAL && mItems.size() != 0) {
			int currentSize = 0;
			int minWidth = this.getMeasuredHeight();
			int maxSize = this.getMeasuredWidth() - minWidth * 2;
			if (maxSize > 0) {
				for (int i = 0; i < this.getItems().size(); i++) {
					MenuBarItem item = this.getItems().get(i);
					item.getView().setMinimumWidth(minWidth);

					ViewHelper.removeChildView(item.getView());
					// ALWAYS items stay in the content row even past maxSize. Only visible ones
					// count toward the width used.
					if (item.getShowAsAction() == MenuItem.SHOW_AS_ACTION_ALWAYS) {
						mContentLayout.addView(
								item.getView(),
								item.getImageAndText() == ImageAndText.Image ? minWidth
										: LayoutParams.WRAP_CONTENT,
								LayoutParams.MATCH_PARENT);
						if (item.isVisible()) {
							currentSize += item.getImageAndText() == ImageAndText.Image ? minWidth
									: item.getView().getMeasuredWidth();
						}
					}

					else if (item.getShowAsAction() == MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW) {
						mMoreOverFlowPanel.addView(item.getView(),
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						// incLevel is called only while the level is 0, so repeated trims do not
						// raise it again.
						if (item.getLevel() == 0) item.incLevel();
					}

					else if (item.getShowAsAction() == MenuItem.SHOW_AS_ACTION_IF_ROOM
							&& currentSize < maxSize - minWidth) {

						// IF_ROOM items are placed only while the used width leaves at least one
						// more square slot. In the 384 example that means under 336 px.
						if (item.getImageAndText() == ImageAndText.Image) {
							mContentLayout.addView(
									item.getView(),
									minWidth,
									LayoutParams.MATCH_PARENT);
							currentSize += minWidth;
						} else {

							mContentLayout.addView(item.getView(),
									LayoutParams.WRAP_CONTENT,
									LayoutParams.MATCH_PARENT);

							currentSize += item.getView().getMeasuredWidth();
							// no room left after measuring: move to the overflow panel
							if (currentSize > maxSize) {
								ViewHelper.removeChildView(item.getView());
								mMoreOverFlowPanel.addView(item.getView(),
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);

								if (item.getLevel() == 0) item.incLevel();
							}
						}
					} else {
						ViewHelper.removeChildView(item.getView());
						mMoreOverFlowPanel.addView(item.getView(),
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						if (item.getLevel() == 0) item.incLevel();
					}

					item.invalidate(true);
				}
			}
			// The overflow button is shown only when the panel holds at least one item view.
			mMoreOverFlowItem
					.setVisibility(mMoreOverFlowPanel.getChildCount() > 0 ? View.VISIBLE
							: View.GONE);
		} else if (mMoreOverFlowItem != null) {
			mMoreOverFlowItem.setVisibility(View.GONE);
		}
	}

	public final Size getFixImageSize() {
		return mFixImageSize;
	};

	/**
	 * A null size is ignored. Any other size triggers a full theme and placement refresh.
	 */
	public final MenuBar setFixImageSize(Size value) {
		if (value != null) {
			mFixImageSize = value;
			this.invalidate();
		}

		return this;
	}

	/**
	 * Created lazily, and it stays null while getContext() returns null.
	 */
	protected final ArrayList<MenuBarItem> getItems() {
		if (mItems == null && this.getContext() != null) {
			mItems = new ArrayList<MenuBarItem>();
		}
		return mItems;
	}

	public ViewGroup getHeaderLayout() {
		return mHeaderLayout;
	}

	private ArrayList<MenuBarItem> mItems;

	@Override
	public MenuBarItem add(CharSequence title) {
		MenuBarItem item = new MenuBarItem(this).setTitle(title)
				.setImageAndText(ImageAndText.Text);

		this.getItems().add(item);
		mContentLayout.addView(
				item.getView(),
				this.getOrientation() == VERTICAL ? LayoutParams.MATCH_PARENT
						: LayoutParams.WRAP_CONTENT,
				(this.getOrientation() == HORIZONTAL) ? LayoutParams.MATCH_PARENT
						: LayoutParams.WRAP_CONTENT);
		this.invalidate(true);
		return item;
	}

	public final MenuBarItem add(CharSequence title, Drawable icon) {
		MenuBarItem item = this.add(title);
		if (item != null) {
			item.setIcon(icon);
			item.setImageAndText(ImageAndText.ImageBeforText);
		}
		return item;
	}

	public final MenuBarItem add(CharSequence title, int iconRes) {
		return this.add(title)
				.setImageAndText(ImageAndText.ImageBeforText).setTitle(title)
				.setIcon(iconRes);
	}

	/**
	 * The title resource id becomes the item id, so findItem and removeItem look the item up by
	 * that same resource id.
	 */
	public final MenuBarItem add(int titleRes, int iconRes) {
		MenuBarItem item = add(this.getContext().getString(titleRes)).setId(
				titleRes);
		if (item != null) {
			item.setIcon(iconRes);
			item.setImageAndText(ImageAndText.ImageBeforText);
		}
		return item;
	}

	@Override
	public final MenuBarItem add(int titleRes) {
		return add(this.getContext().getString(titleRes)).setId(titleRes)
				.setImageAndText(ImageAndText.Text);

	}

	@Override
	public final MenuBarItem add(int groupId, int itemId, int order,
			CharSequence title) {
		MenuBarItem item = null;
		// groupId is looked up as an item id. If no item matches, e.g. NONE (0), the item is added
		// at the top level. order is a list index and must be within 0..size().
		MenuBarItem parent = this.findItem(groupId);
		item = (parent != null ? new MenuBarItem(parent) : new MenuBarItem(this)).setId(itemId).setTitle(title);
		this.getItems().add(order, item);
		ViewHelper.addChildView(mContentLayout, item.getView(), order);
		this.invalidate(true);
		return item;
	}

	@Override
	public final MenuItem add(int groupId, int itemId, int order, int titleRes) {

		return add(groupId, itemId, order, this.getContext()
				.getString(titleRes));
	}

	@Deprecated
	@Override
	public int addIntentOptions(int groupId, int itemId, int order,
			ComponentName caller, Intent[] specifics, Intent intent, int flags,
			MenuItem[] outSpecificItems) {

		// Intent options are not supported: no items are added, and the method returns 0.
		return 0;
	}

	@Deprecated
	@Override
	public SubMenu addSubMenu(CharSequence title) {

		// Submenus are not supported: each addSubMenu overload returns null.
		return null;
	}

	@Deprecated
	@Override
	public SubMenu addSubMenu(int titleRes) {
		return null;
	}

	@Deprecated
	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order,
			CharSequence title) {

		return null;
	}

	@Deprecated
	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {

		return null;
	}

	@Override
	public final void clear() {
		// After clearing, invalidate finds no items and hides the overflow button.
		this.getItems().clear();
		mContentLayout.removeAllViews();
		mMoreOverFlowPanel.removeAllViews();
		this.invalidate(true);
	}

	private MenuThemes mRender;

	public void setTheme(MenuThemes value) {

		// A null theme falls back to TRANS_LIGHT here. A bar whose theme was never set uses LIGHT
		// through getRender.
		mRender = value != null ? value : MenuThemes.TRANS_LIGHT;
		ViewHelper.setBackground(this, this.getRender().backgroundResId,
				this.getRender().backgroundDrawable);
		this.invalidate(true);

	}

	public final MenuThemes getRender() {
		if (mRender == null)
			mRender = MenuThemes.LIGHT;
		return mRender;
	}

	/**
	 * Linear search that returns the first item with a matching id, or null.
	 */
	public final MenuBarItem findItem(int id) {
		for (MenuBarItem item : mItems) {
			if (item.getId() == id)
				return item;
		}
		return null;
	}

	public void showMoreOverFlowView(boolean show) {
		// Has no effect unless the overflow button is visible.
		if (this.isShowMoreOverFlowView()) {
			if (show)
				mOnMoreOverClick.onClick(mMoreOverFlowItem);
			else
				mPopupWindow.dismiss();
		}
	}

	public boolean isShowMoreOverFlowView() {
		return mMoreOverFlowItem.getVisibility() == View.VISIBLE;
	}

	public boolean isMoreOverFlowViewShowing() {
		return mPopupWindow.isShowing();
	}

	@Override
	public void close() {

	}

	@Override
	public final MenuItem getItem(int index) {
		return this.getItems().get(index);
	}

	@Override
	public final boolean hasVisibleItems() {
		for (MenuBarItem item : this.getItems()) {
			if (item.isVisible())
				return true;
		}
		return false;
	}

	@Override
	public final boolean isShortcutKey(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public final boolean performIdentifierAction(int id, int flags) {
		return false;
	}

	@Override
	public final boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return false;
	}

	@Override
	public final void removeGroup(int groupId) {
		// Groups are treated as items, so this removes the item whose id equals groupId.
		this.removeItem(groupId);
	}

	@Override
	public final void removeItem(int id) {
		// The view is detached only if the item was in the list. Placement is not re-run here.
		MenuBarItem item = this.findItem(id);
		if (this.getItems().remove(item)) ViewHelper.removeChildView(item.getView());
	}

	@Override
	public final void setGroupCheckable(int groupId, boolean checkable,
			boolean exclusive) {
		// The exclusive flag is applied as the item's checked state.
		MenuItem item = this.findItem(groupId);
		if (item != null) {
			item.setCheckable(checkable);
			item.setChecked(exclusive);
		}

	}

	@Override
	public final void setGroupEnabled(int groupId, boolean enabled) {
		MenuItem item = this.findItem(groupId);
		if (item != null) {
			item.setEnabled(enabled);
		}
	}

	@Override
	public final void setGroupVisible(int groupId, boolean visible) {
		MenuItem item = this.findItem(groupId);
		if (item != null) {
			item.setVisible(visible);
		}
	}

	@Deprecated
	@Override
	public final void setQwertyMode(boolean isQwerty) {
	}

	@Override
	public final int size() {
		return this.getItems().size();
	}

	private OnItemClickListener mOnItemClickListener;

	public final void setOnSelectedItemListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public final void setCheckedItem(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0..size()-1.
		this.setCheckedItem(this.getItems().get(index));
	}

	public interface OnItemClickListener {
		boolean onClick(MenuBar menuBar, MenuBarItem item);
	}

	/**
	 * The checked state is updated before the listener runs. The listener's return value is not
	 * used.
	 */
	public void setCheckedItem(MenuBarItem item) {
		this.onCheckedItem(item);
		if (item != null && mOnItemClickListener != null)
			mOnItemClickListener.onClick(this, item);
	}

	/**
	 * mMultiCheck is false and is not changed anywhere in this class, so single-check applies: the
	 * previous item is deselected and forgotten first. A checkable item then toggles its view's
	 * selection. Tapping the item that is already checked deselects it, then finds it unselected
	 * and selects it again, so it stays checked. Items that are not checkable are never recorded.
	 */
	public void onCheckedItem(MenuBarItem item) {
		if (!mMultiCheck) {
			if (mCheckedItem.size() > 0) {
				mCheckedItem.get(0).getView().setSelected(false);
			}
			mCheckedItem.clear();
		}

		if (item != null) {
			boolean value = false;
			if (item.isCheckable())
				value = !item.getView().isSelected();

			if (item.isCheckable()) {
				mCheckedItem.add(item);
				item.getView().setSelected(value);
			}
		}
	}

	private ArrayList<MenuBarItem> mCheckedItem = new ArrayList<MenuBarItem>();
	private boolean mMultiCheck = false;

	/**
	 * Returns the first checked item, or null when none is checked.
	 */
	public final MenuBarItem getCheckedItem() {
		return mCheckedItem.size() > 0 ? mCheckedItem.get(0) : null;
	}

	public final MenuBarItem[] getCheckedItems() {
		MenuBarItem[] items = new MenuBarItem[mCheckedItem.size()];
		return mCheckedItem.toArray(items);
	}

	/**
	 * Returns the item's position in the items list rather than among the child views, or -1 if
	 * the item is absent.
	 */
	public int indexOfChild(MenuBarItem view) {
		return mItems.indexOf(view);
	}
}
