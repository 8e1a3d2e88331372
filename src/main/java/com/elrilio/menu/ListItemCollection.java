/*
 * A list of items tied to one owner that keeps the owner's child container in step with its
 * contents. Before items are added, each is taken from its previous owner and pointed at this one.
 * Once added, each item's view is inserted at the item's list position and rendered, and a group's
 * own child views are attached too. On removal, views are taken out of their parents, and clear
 * empties the container. All view work is skipped while the owner or its container is null, and
 * the owner is then re-rendered.
 */
package com.elrilio.menu;

import android.view.View;
import android.view.ViewGroup;

import com.elrilio.BaseCollection;
import com.elrilio.widget.ViewHelper;

public class ListItemCollection<E extends Item> extends BaseCollection<E> {

	private static final long serialVersionUID = 1L;

	/**
	 * May be null; the list then still holds items but touches no views.
	 */
	BaseListItemView.IOwner mOwner;

	public BaseListItemView.IOwner getOwner() {
		return mOwner;
	}

	public ListItemCollection(BaseListItemView.IOwner owner) {
		super();
		mOwner = owner;
	}

	@Override
	public void clear() {
		super.clear();
		// removeAllViews drops every child of the container, whether or not this list tracks it,
		// and invalidate(true) then re-renders the owner and its children.
		if (mOwner != null && mOwner.getChildrenContentView() != null) {
			mOwner.getChildrenContentView().removeAllViews();
			mOwner.invalidate(true);
		}
	}

	@Override
	protected boolean onAdding(Object... items) {
		// Detach each item from its previous owner before taking it over
		if (items != null && items.length > 0) {
			for (Object obj : items) {
				Item i = (Item) obj;
				// An item moving between owners is first removed from its old one, so its view is
				// taken out there before it is reattached here.
				if (i.mOwner != null)
					i.mOwner.removeItem(i);
				// After this, the item's getParent and getOwner resolve through the new owner.
				i.mOwner = mOwner;
			}
		}
		return super.onAdding(items);
	}

	@Override
	protected void onAdded(Object... items) {
		super.onAdded(items);
		if (mOwner == null || mOwner.getChildrenContentView() == null)
			return;
		for (Object obj : items) {
			Item item = (Item) obj;
			View v = item.getView();
			// Uses the item's position in its owner's list as the view index, so view order
			// follows list order.
			ViewHelper.addChildView(mOwner.getChildrenContentView(), v, item.getIndex());
			v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			v.setMinimumHeight(item.getMinimumSize().Height);
			v.setMinimumWidth(item.getMinimumSize().Width);
			if (item instanceof BaseListItemView.IGroupItem) {
				BaseListItemView.IGroupItem g = (BaseListItemView.IGroupItem) item;
				// A group's child views are attached here too, because they may have been created
				// before the group had a container.
				for (Object e : g.getItems()) {
					BaseListItemView.IItem si = (BaseListItemView.IItem) e;
					View sv = si.getView();
					if (sv != null) {
						ViewHelper.addChildView(g.getChildrenContentView(), sv, si.getIndex());
						sv.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
						sv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
						sv.setMinimumHeight(si.getMinimumSize().Height);
						sv.setMinimumWidth(si.getMinimumSize().Width);
					}
				}
				g.invalidate(true);
			} else
				item.invalidate();
		}
		// Re-renders the owner once after all items are placed, without re-rendering its children.
		mOwner.invalidate(false);
	}

	@Override
	protected void onRemoved(Object... items) {
		super.onRemoved(items);
		if (mOwner == null || mOwner.getChildrenContentView() == null)
			return;
		for (Object obj : items) {
			Item item = (Item) obj;
			ViewHelper.removeChildView(item.getView());
		}
		mOwner.invalidate(false);
	}

}
