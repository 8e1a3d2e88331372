/*
 * A vertical LinearLayout that owns an ItemCollection of Item objects, listens to that collection,
 * and restyles every item whenever members are added or removed. Non-group items get a top,
 * middle, bottom or single frame drawable from the current ListItemThemes according to their
 * index; group items get the group background and margin and are invalidated. setTheme applies the
 * theme's background and padding, then invalidate(true) reapplies the padding and revalidates
 * group items that have views. Item clicks arrive through onItemClick and go to the one registered
 * OnItemClickListener.
 */
package com.elrilio.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elrilio.BaseCollection;
import com.elrilio.Margin;
import com.elrilio.widget.ViewHelper;

import java.security.InvalidParameterException;

public class ListItemView extends BaseListItemView implements BaseListItemView.IOwnerView,
		BaseCollection.CollectionListener<Item> {

	/**
	 * Set only by the ITopOwnerView constructor; a view built from a Context alone reports a null
	 * top owner.
	 */
	ITopOwnerView mTopOwnerView;

	public ListItemView(Context context) {
		super(context);
		init();
	}

	public ListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public ListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ListItemView(ITopOwnerView ownerView) {
		super(ownerView.getContext());
		
		mTopOwnerView = ownerView;

		init();
	}

	@Override
	public ITopOwnerView getTopOwnerView() {
		return mTopOwnerView != null ? mTopOwnerView : null;
	}

	@Override
	public final void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public Margin getPadding() {
		return new Margin(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
				getPaddingBottom());
	}

	/**
	 * Writes the margin's values straight to the view as pixels, whereas onValidate goes through
	 * setPaddingDp. The margin must not be null.
	 */
	public final void setPadding(Margin padding) {
		super.setPadding(padding.Left, padding.Top, padding.Right,
				padding.Bottom);
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		// Subscribing is what makes onAdded and onRemoved run. The items field is already set here
		// because field initializers run before the constructor body.
		getItems().addOnCollectionListener(this);
	}

	@Override
	public final ViewGroup getChildrenContentView() {
		return this;
	}

	/**
	 * Starts at THEME_BLOCK_CONTENT; setTheme replaces it and never accepts null.
	 */
	ListItemThemes mThemes = ListItemView.THEME_BLOCK_CONTENT;

	@Override
	public void setTheme(ListItemThemes theme) {
		if (theme == null)
			throw new InvalidParameterException("'theme' parameter can't be null");
		
		mThemes = theme;
		
		this.onThemeChanged();
	}

	protected void onThemeChanged() {

		ListItemThemes t = getTheme();

		// Background and padding are applied only on a theme change. The padding set here is then
		// overwritten when invalidate(true) runs onValidate, which applies the same margin through
		// setPaddingDp.
		ViewHelper.setBackground(this, t.backgroundId, null);
		ViewHelper.setPadding(this, t.padding);
		
		invalidate(true);
	}

	@Override
	public void invalidate(boolean children) {
		onValidate(children);
	}

	protected void onValidate(boolean children) {
		ListItemThemes t = getTheme();

		ViewHelper.setPaddingDp(this, t.padding);
		
		// Only group items that have a view are revalidated, and only when children is true.
		for (int i = 0; i < this.getItems().size(); i++) {
			IItem item = getItems().get(i);
			View itemView = item.getView();
			if (itemView != null) {
				if (item.isGroup() && children)
					item.invalidate();
			}			
		}
	}

	@Override
	public final void removeItem(Object item) {
		getItems().remove(item);
	}

	ItemCollection mItems = new ItemCollection(this);

	@Override
	public ItemCollection getItems() {
		// Creates the collection when the field is null, so callers never get null back.
		if (mItems == null)
			mItems = new ItemCollection(this);
		return mItems;
	}

	OnItemClickListener mOnItemClickListener;

	@Override
	public void onItemClick(IItem item) {

		if (mOnItemClickListener != null)
			mOnItemClickListener.onClick(this, item);

	}

	@Override
	public ListItemThemes getTheme() {
		// Falls back to THEME_BLOCK_ITEM when the field is null. setTheme cannot cause that case
		// because it rejects null.
		if (mThemes == null)
			mThemes = THEME_BLOCK_ITEM;
		return mThemes;
	}

	/**
	 * Both veto hooks return true, so no add or remove is ever refused.
	 */
	@Override
	public boolean onAdding(BaseCollection<Item> collection, Object... items) {
		return true;
	}

	@Override
	public boolean onRemoving(BaseCollection<Item> collection, Object... items) {
		return true;
	}

	/**
	 * Ignores which items were passed in and restyles the whole collection, because any add can
	 * change which item is first, last or alone.
	 */
	@Override
	public void onAdded(BaseCollection<Item> collection, Object... items) {

		ListItemThemes t = getTheme();
		
		for (Item item : this.getItems()) {
			View v = item.getView();
			
			int index = item.getIndex();
			
			if (item.isGroup()){				
				ViewHelper.setBackground(v, t.groupBackgroundId, null);
				ViewHelper.setMargin(v, t.groupMargin);
				
				item.invalidate();
				
			}
			else {				
				// Bottom is the default; the checks below keep it only for the last of two or more
				// items.
				int backgroundId = t.bottomItemBackgroundId;
				
				// Position picks the frame: a lone item is single, first is top, last is bottom,
				// the rest are middle. With 3 items: top, middle, bottom.
				if (this.getItems().size() == 1)
					backgroundId = t.singleItemBackgroundId;
				else if (index == 0)
					backgroundId = t.topItemBackgroundId;
				else if (index < this.getItems().size() - 1)
					backgroundId = t.middleItemBackgroundId;
				
				ViewHelper.setBackground(item.getView(), backgroundId, null);
				// Non-group items also take groupMargin here, not itemMargin.
				ViewHelper.setMargin(v, t.groupMargin);
			}
		}
	}

	@Override
	public void onRemoved(BaseCollection<Item> collection, Object... items) {
		
		// Every remaining item is restyled by its new position, as after an add.
		onAdded(collection, items);
	}

	/**
	 * Static, so it needs no enclosing view; the owner passed in is the view whose items it holds.
	 */
	public static class ItemCollection extends ListItemCollection<Item> {

		private static final long serialVersionUID = 1L;

		ItemCollection(IOwner owner) {
			super(owner);
		}

	}

}
