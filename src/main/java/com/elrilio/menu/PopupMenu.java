/*
 * Shows a list of items in a floating PopupWindow, with a ListItemView content view inside a
 * ScrollView set as the window content. init builds or adopts that content view, detaches it from
 * any earlier parent, wraps it, and applies the light menu theme, which also sets the window
 * background from the theme. The add overloads turn ids or text into Items and append them in a
 * single addAll call, returning this for chaining. Clicking an item runs the click listener, then
 * OnPopupListener.onSelected with the menu as sender, then dismisses the window. Resources come
 * from the content view, so it must exist before getResources is called.
 */
package com.elrilio.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.elrilio.Converter;
import com.elrilio.R;
import com.elrilio.events.EventArgs;
import com.elrilio.widget.ViewHelper;

import java.util.ArrayList;

public class PopupMenu extends PopupWindow implements BaseListItemView.ITopOwnerView {

	/**
	 * getContext returns this field, and ContentView's constructor reads it, so each constructor
	 * sets it before init.
	 */
	private Context mContext;

	@TargetApi(11)
	public PopupMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;

		init();
	}

	public PopupMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		init();
	}

	public PopupMenu(Context context) {
		super(context);

		mContext = context;

		init();
	}

	ContentView mContentView;

	/**
	 * Adopts an existing content view. The view is pointed back at this popup and stored before
	 * init, so init skips building a new one and only re-parents it.
	 */
	public PopupMenu(ContentView view) {
		super(view.getContext());

		view.mMenu = this;

		mContext = view.getContext();

		mContentView = view;

		init();
	}

	OnPopupListener mOnPopupListener;

	public void setOnPopupListener(OnPopupListener l) {
		mOnPopupListener = l;
	}

	@Override
	public final ContentView getChildrenContentView() {
		return mContentView;
	}

	@Override
	public void invalidate(boolean children) {
		
		ListItemThemes t = getTheme();
		// Falls back to the default pop-up drawable when no theme is available.
		int backgroundId = (t != null) ? t.popupWindowBackgroundId :  R.drawable.dialog_full_holo_light ; 
		
		// getResources resolves through the content view, so this call needs the content view to
		// be set.
		this.setBackgroundDrawable(getResources().getDrawable(backgroundId));
		
		getChildrenContentView().invalidate(children);
	}
 
	@Override
	public void removeItem(Object item) {
		getChildrenContentView().removeItem(item);
	}

	@Override
	public final ListItemView.ItemCollection getItems() {
		return getChildrenContentView().getItems();
	}

	@Override
	public void onItemClick(BaseListItemView.IItem item) {
		getChildrenContentView().onItemClick(item);

		// ContentView.onItemClick has already dismissed the window, so dismiss runs twice on this
		// path.
		this.dismiss();
	}

	@Override
	public ListItemThemes getTheme() {
		return getChildrenContentView().getTheme();
	}

	@Override
	public final void setTheme(ListItemThemes theme) {
		getChildrenContentView().setTheme(theme);
		

		// Reapplies the window background from the new theme's popupWindowBackgroundId and
		// revalidates the content.
		invalidate(true);
	}

	@Override
	public void setOnItemClickListener(BaseListItemView.OnItemClickListener l) {
		getChildrenContentView().setOnItemClickListener(l);
	}

	@Override
	public Resources getResources() {
		return getChildrenContentView().getResources();
	}
	
	@Override
	public final Context getContext( ){
		return mContext;
	}

	/**
	 * Each int goes to Item.setText(int). A null array adds nothing, but addAll still runs with an
	 * empty list. For example, add(a, b) creates two Items and returns this for further calls.
	 */
	public PopupMenu add(int... actions) {

		ArrayList<Item> list = new ArrayList<Item>();

		if (actions != null) {
			for (int id : actions) {
				Item item = new Item(getContext());
				item.setText(id);
				list.add(item);
			}
		}
		getItems().addAll(list);

		return this;
	}

	/**
	 * Same as the int overload, but for String text.
	 */
	public PopupMenu add(String... actions) {

		ArrayList<Item> list = new ArrayList<Item>();

		if (actions != null) {
			for (String t : actions) {
				Item item = new Item(getContext());
				item.setText(t);
				list.add(item);
			}
		}
		getItems().addAll(list);

		return this;
	}

	/**
	 * Same as the int overload, but for CharSequence text.
	 */
	public PopupMenu add(CharSequence... actions) {

		ArrayList<Item> list = new ArrayList<Item>();

		if (actions != null) {
			for (CharSequence t : actions) {
				Item item = new Item(getContext());
				item.setText(t);
				list.add(item);
			}
		}
		getItems().addAll(list);

		return this;
	}

	private void init() {

		this.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setOutsideTouchable(true);
		
		// Only the constructors without a content view reach this point with null. getContext
		// already works here because mContext was set first, and getResources works from the next
		// line on because mContentView is now assigned; the minimum width is 200dp in pixels.
		if (mContentView == null) {
			mContentView = new ContentView(this);
			mContentView.setTheme(ListItemView.THEME_MENU_LIGHT);
			mContentView.setMinimumWidth(Converter.DpToPx(getResources(), 200));
		}
		
		// A view may have only one parent, so an adopted content view is detached before the
		// ScrollView takes it.
		ViewHelper.removeChildView(mContentView);

		ScrollView sv = new ScrollView(getContext());
		sv.addView(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		this.setContentView(sv);
		
		// Sets the default background first; setTheme below replaces it with the theme's drawable
		// through invalidate(true).
		this.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_full_holo_light));
		
		setTheme(ListItemView.THEME_MENU_LIGHT);
	}

	/**
	 * Built with the Context constructor, so its top owner is null; mMenu is its link back to the
	 * popup.
	 */
	public class ContentView extends ListItemView {

		PopupMenu mMenu;

		ContentView(PopupMenu popupMenu) {
			super(popupMenu.getContext());
			
			mMenu = popupMenu;
		}

		public PopupMenu getPopupMenu() {
			return mMenu;
		}

		@Override
		public void invalidate(boolean children) {

			super.invalidate(children);

			// Cleared after every invalidate so the content view paints no background of its own
			// over the window's.
			this.setBackgroundColor(Color.TRANSPARENT);
		}

		@Override
		public void onItemClick(IItem item) {
			super.onItemClick(item);
			// mMenu is set in the constructor and again by PopupMenu(ContentView). The cast
			// requires every clicked item to be an Item.
			if (mMenu.mOnPopupListener != null)
				mMenu.mOnPopupListener.onSelected(mMenu, (Item) item);
			mMenu.dismiss();
		}

	}

	/**
	 * onSelected receives the popup as sender and the clicked Item.
	 */
	public interface OnPopupListener {
		void onShowing(Object sender, EventArgs e);

		void onSelected(Object sender, Item item);

	}

}
