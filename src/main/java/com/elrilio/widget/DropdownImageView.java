/*
 * Shows an image that opens a drop-down popup of text items when clicked, and tracks which item is
 * selected. Items made by add are kept in mItems and also placed in the popup's item column.
 * Tapping an item goes through setSelection, which dismisses the popup, records the choice and
 * notifies the OnSelectedListener. The popup is built by init during construction, so methods that
 * use mPopupWindow depend on the constructor having run. Popup and item backgrounds come from the
 * current Themes object, which defaults to THEME_LIGHT.
 */
package com.elrilio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrilio.Converter;
import com.elrilio.R;

import java.util.ArrayList;

public class DropdownImageView extends ImageView{
	
	public final static int STYLE_NONE = 0;
	public final static int STYLE_SIGN = 1;
	public final static int STYLE_TAB  = 2;
	public final static int STYLE_POPUP = 3;
	
	/**
	 * Shared, mutable theme instances. The static block fills in their popup and item backgrounds,
	 * and any change to their public fields affects every view still using them.
	 */
	public static Themes THEME_LIGHT = new Themes("TITLE_VIEW_LIGHT");
	public static Themes THEME_DARK = new Themes("TITLE_VIEW_DARK");
	
	static{
		THEME_DARK.popupBackgroundResId = R.drawable.dialog_bottom_dark;
		THEME_LIGHT.popupBackgroundResId = R.drawable.dialog_bottom_light;
		
		THEME_DARK.itemPopupBackgroundResId = R.drawable.bg_menu_item_light_selector;
		THEME_LIGHT.itemPopupBackgroundResId = R.drawable.bg_menu_item_dark_selector;
	}
	
	/**
	 * Set of background choices for the popup and its items, each held both as a resource id and
	 * as an optional Drawable.
	 */
	public static class Themes{
		public int popupBackgroundResId;
		public int itemTabBackgroundResId;
		public int itemPopupBackgroundResId;
		public Drawable itemPopupBackgroundDrawable;
		public Drawable itemTabBackgroundDrawable;
		public Drawable popupBackgroundDrawable;
		String name;
		
		public Themes(String name){
			// Every theme starts with the transparent tab selector preset; the other resource ids
			// stay 0 until assigned.
			this.itemTabBackgroundResId = R.drawable.bg_trans_selector;
			this.name = name;
		}
		
		public String getName(){
	    	return name;
	    }
		
		/**
		 * Copies the ids by value but builds fresh Drawables from each constant state, so the
		 * clone and this theme do not share drawable instances; null drawables stay null.
		 */
		public Themes cloneInstance(String name){
			Themes theme = new Themes(name);
			theme.popupBackgroundResId = this.popupBackgroundResId;
			theme.itemTabBackgroundResId = this.itemTabBackgroundResId;
			theme.itemPopupBackgroundResId = this.itemPopupBackgroundResId;
			theme.itemPopupBackgroundDrawable = this.itemPopupBackgroundDrawable != null ? this.itemPopupBackgroundDrawable.getConstantState().newDrawable() : null;
			theme.itemTabBackgroundDrawable = this.itemTabBackgroundDrawable != null ? this.itemTabBackgroundDrawable.getConstantState().newDrawable() : null;
			theme.popupBackgroundDrawable = this.popupBackgroundDrawable != null ? this.popupBackgroundDrawable.getConstantState().newDrawable() : null;
			return theme;
		}
		@Override
		public String toString() {
			return name;
		}
	}

	public DropdownImageView(Context context){
		super(context);
		init();
	}
	
	public DropdownImageView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	@TargetApi(11)
	public DropdownImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Receives this view and the newly selected item, which can be null.
	 */
	public static interface OnSelectedListener{
		public abstract void onSelected(DropdownImageView titleView, ItemView item);
	}
	
    OnSelectedListener mOnSelectedListener;
    
    private ArrayList<ItemView> mItems= new ArrayList<ItemView>();
    private PopupWindow mPopupWindow;
    private ItemView mSelectedItem;

	/**
	 * Popup whose content is a ScrollView around a vertical column with two stacked sections: the
	 * item list first, then any views added through addCustomView.
	 */
	public class PopupWindow extends android.widget.PopupWindow{
		
		private LinearLayout mPopupContent;
		private LinearLayout mCustomLayout;
		
		public LinearLayout getItemContentView(){
			return mPopupContent;
		}
		
		public LinearLayout getCustomContentView(){
			return mCustomLayout;
		}
		
		private void init(){
			mPopupContent = new LinearLayout(getContext());
			mPopupContent.setOrientation(LinearLayout.VERTICAL);
			// Keeps the item list at least 200dp wide even when the item texts are short.
			mPopupContent.setMinimumWidth(Converter.DpToPx(getResources(), 200));
			
			mCustomLayout = new LinearLayout(getContext());
			mCustomLayout.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout l = new LinearLayout(getContext());
			l.setOrientation(LinearLayout.VERTICAL);
			
			l.addView(mPopupContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			l.addView(mCustomLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// The ScrollView lets a long item list scroll instead of running past the screen edge.
			ScrollView sc = new ScrollView(getContext());
			sc.addView(l);
			
			this.setContentView(sc);
		}
		
		/**
		 * init runs after super, so setContentView is called on a window that is fully
		 * constructed.
		 */
		public PopupWindow(Context context){
			super(context);
			
			init();
		}
	}
	
	/**
	 * One handler shared by every item made through add; a tapped item becomes the selection.
	 */
	OnClickListener mOnItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setSelection((ItemView)v);
		}
	};
	
	/**
	 * Click handler for this view. It builds and fills a popup only when mPopupWindow is null,
	 * then shows the popup anchored under this view; any exception is printed and the click does
	 * nothing more.
	 */
	OnClickListener mOnAutoPopup = new OnClickListener(){
		
		@Override
		public void onClick(View v) {
			try{				
				if(mPopupWindow == null){
					mPopupWindow = new PopupWindow(getContext());
					mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			        mPopupWindow.setOutsideTouchable(true);
			        
			        Drawable d = ViewHelper.getDrawable(getResources(), getTheme().popupBackgroundResId, getTheme().popupBackgroundDrawable);
			        mPopupWindow.setBackgroundDrawable(d);
					
					int s = Converter.DpToPx(getResources(), 2);
					
					for(ItemView item : mItems){
						
						// With no selection yet, the first item in the loop becomes the selection,
						// so that item is left out of the popup list below.
						if (mSelectedItem == null)
							setSelection(item);
		
						if(!item.equals(mSelectedItem)){
							mPopupWindow.getItemContentView().addView(item, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							// Left padding is twice the 2dp step, so 4dp; the right padding is a
							// raw 12 pixels with no conversion.
							item.setPadding(s*2, 0, 12, 0); 
							item.setMinimumHeight(Converter.DpToPx(getResources(), 41));
							
							ViewHelper.setBackground(item, getTheme().itemPopupBackgroundResId, getTheme().itemPopupBackgroundDrawable);
						}
					}
				}
		        mPopupWindow.showAsDropDown(DropdownImageView.this);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	
	private void init(){
		this.mPopupWindow = new PopupWindow(getContext());
		// The window sizes to its content, and with a background set, a touch outside dismisses
		// it.
		this.mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mPopupWindow.setOutsideTouchable(true);
        
        // The popup background is resolved by ViewHelper from both the theme's resource id and its
        // Drawable.
        Drawable d = ViewHelper.getDrawable(getResources(), getTheme().popupBackgroundResId, getTheme().popupBackgroundDrawable);
        this.mPopupWindow.setBackgroundDrawable(d);
        
        // Clears this view's selected state whenever the popup closes, whether by a tap outside,
        // an item pick or show(false).
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				DropdownImageView.this.setSelected(false);
			}
		});
		
		// Clicking this view opens the popup.
		this.setOnClickListener(mOnAutoPopup);
		this.invalidate();
	}
	
	/**
	 * Opens the popup under this view or closes it, and copies that into this view's selected
	 * state so state-list drawables can reflect it.
	 */
	public void show(boolean isShow){
		
		if(isShow){
			mPopupWindow.showAsDropDown(this);
		}else{
			mPopupWindow.dismiss();			
		}
		this.setSelected(isShow);
	}
	
	public boolean isShowing(){
		return mPopupWindow.isShowing();
	}

	public void addCustomView(View view){
		mPopupWindow.getCustomContentView().addView(view);
	}
	
	public void addCustomView(View view, int w, int h){
		mPopupWindow.getCustomContentView().addView(view, w, h);
	}
	
	/**
	 * Builds a styled item with 16sp text, 6dp side padding, a 41dp minimum height and the shared
	 * click handler. If nothing is selected yet, the new item becomes the selection without a
	 * callback, because setSelection only notifies when a selection already existed.
	 */
	public ItemView add(CharSequence item){
		ItemView view = new ItemView(this, item);
		
		view.setBackgroundResource(R.drawable.bg_menu_item_light_selector);
		view.setTextColor(getResources().getColorStateList(R.drawable.txt_menu_item_selector));
		
		view.setOnClickListener(mOnItemClickListener);
		
		view.setTextSize(16);
		int s = Converter.DpToPx(getResources(), 6);
		view.setPadding(s, 0, s, 0);
		
		view.setMinHeight(Converter.DpToPx(getResources(), 41));
		
		mItems.add(view);
		mPopupWindow.getItemContentView().addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		if (mSelectedItem == null)
			setSelection(view);
		
		return view;
	}
	
	/**
	 * The string resource id is also set as the item's view id, so callers can find the item by
	 * it.
	 */
	public ItemView add(int item){
		ItemView view = add(getContext().getString(item));
		view.setId(item);
		return view;
	}
	
	public ItemView getSelection(){
		return mSelectedItem;
	}
	
    public int getCount() {
        return mItems.size();
    }
    
    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getCount() - 1.
     */
    public ItemView getItem(int index) {
        return mItems.get(index);
    }
    
    /**
     * Empties both the list and the popup column and drops the selection, so the next add selects
     * its own item.
     */
    public final void clear(){
		mItems.clear();
		mPopupWindow.getItemContentView().removeAllViews();
        mSelectedItem = null;
        invalidate();
	}
    
    /**
     * Always dismisses the popup first. The listener fires only if a selection existed before:
     * add("A") selects A silently, add("B") leaves A selected, then setSelection(1) calls back
     * with B. Passing null clears the selection and notifies with null if one existed.
     */
    public void setSelection(ItemView item){
        mPopupWindow.dismiss();
    	
        boolean call = mSelectedItem != null;
        mSelectedItem = item;
        
        if(mOnSelectedListener != null && call)
        	mOnSelectedListener.onSelected(this, mSelectedItem);
    }
    
    /**
     * Selects the first item whose text equals title; if none matches, nothing changes and the
     * popup is not dismissed.
     */
    public void setSelection(CharSequence title){
		for(ItemView item : mItems){
			if(item.getText().equals(title)){
				setSelection(item);
				break;
			}
		}
	}
    
    public final void setSelection(int index) {
    	setSelection(mItems.get(index));
    }
    
    /**
     * Removing the selected item leaves nothing selected; no other item takes its place.
     */
    public final boolean remove(ItemView item){
		boolean b = mItems.remove(item);
		mPopupWindow.getItemContentView().removeView(item);
		if (item == mSelectedItem)
			mSelectedItem = null;
		invalidate();
        return b;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an invalid index before anything is removed.
	 */
	public final ItemView remove(int index){
		ItemView item = mItems.get(index);
		remove(item);
        return item;
	}
	
	public final int indexOf(ItemView item){
		return mItems.indexOf(item);
	}
	
	/**
	 * Counts items only, the same value as getCount.
	 */
	public final int getChildCount(){
		return mItems.size();
	}
	
	/**
	 * Text row for one choice that keeps a reference to the view that owns it.
	 */
	public class ItemView extends TextView{
		private DropdownImageView mTitleView;
				
		/**
		 * Chains to the text constructor with an empty label, then sets the text from the string
		 * resource and reuses the resource id as the view id.
		 */
		ItemView(DropdownImageView tv, int title){
			this(tv, "");
			setId(title);
			setText(title);
		}
		
		ItemView(DropdownImageView tv, CharSequence title){
			super(tv.getContext());
			mTitleView = tv;
			// add later raises this 12sp default to 16sp.
			setTextSize(12);
			setText(title);
			setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		}
		
		public final DropdownImageView getTitleView(){
			return mTitleView;
		}
	}
	
	public PopupWindow getPopupWindow(){
		return mPopupWindow;
	}
	
	private Themes mTheme = THEME_LIGHT;
	
	/**
	 * A null theme is ignored. The popup background applied in init is not changed here.
	 */
	public void setTheme(Themes t){
		if (t != null)
			mTheme = t;
		
		invalidate();
	}
	
	/**
	 * Falls back to THEME_LIGHT when mTheme is null, so callers never get null.
	 */
	public final Themes getTheme(){
		if(mTheme == null)
			mTheme = THEME_LIGHT;
		
		return mTheme;
	}
	
	public void setOnSelectedListener(OnSelectedListener l){
		this.mOnSelectedListener = l;
	}
}
