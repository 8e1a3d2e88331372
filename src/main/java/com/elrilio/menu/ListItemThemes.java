/*
 * Holds the mutable colours, drawables, paddings, sizes and flags that list views, menus, pop-ups
 * and tool bars read when they style themselves and their items. Every field gets its default from
 * its initializer, and the constructor then calls init(), which subclasses override to change
 * defaults, as ToolBar.THEME_LIGHT does for the background. Field initializers run before the
 * constructor body, so values written in init() are not overwritten. clone produces a
 * field-by-field copy for callers that need their own instance to adjust.
 */
package com.elrilio.menu;

import android.graphics.Typeface;

import com.elrilio.Margin;
import com.elrilio.R;

public class ListItemThemes {
	public int backgroundId = R.color.gray_ee;
	/**
	 * The four-argument Margin order is left, top, right, bottom, the same order
	 * ListItemView.getPadding uses when it builds one. ListItemView applies this margin as its own
	 * padding through setPaddingDp.
	 */
	public Margin padding = new Margin(8,0,8,8);
	
	public int itemMinHeight = 40;
	public int itemMinWidth= 200;
	
	public int itemTitleTextSize = 10;
	public int itemTitleTextColorId = R.color.black;
	public int itemSubTitleTextColorId = R.color.gray_99;
	public Margin itemMargin = Margin.Empty;
	public Margin itemPadding = new Margin(4);
	public Margin itemTitlePadding = new Margin(4,4,4,4);
	
	/**
	 * ListItemView.onAdded gives group items this background together with groupMargin, and
	 * non-group items receive groupMargin there as well.
	 */
	public int groupBackgroundId = R.color.transparent;
	public int emptyItemBackgroundId =R.color.transparent;
	
	public int groupTitleBarBackgroundId = R.color.transparent;
	public Margin groupTitlePadding = new Margin(12,8,12,8);
	public int groupTitleTextColorId = R.color.gray_66;
	public int groupTitleTextSize = 8;
	public boolean groupTitleUpCase = true;
	
	public Typeface groupTitleTypeface = Typeface.DEFAULT_BOLD;
	
	public Margin groupMargin = Margin.Empty;
	public Margin groupPadding = Margin.Empty;
	public boolean groupTitleSingleLine = true;
			
	public int actionBackgroundId = R.drawable.bg_frame_full_green_selector;
	public int actionGroupTextColorId = R.color.white;
	public int actionItemTextColorId = R.color.title_green;
	
	public Margin actionGroupPadding = new Margin(16,8,16,8);
	public int actionGroupMinWidth = 80;
	public int actionGroupMinHeight = 35;
	
	/**
	 * For each non-group item, ListItemView.onAdded picks one of these four by position: single
	 * when the item is alone, top for index 0, bottom for the last, middle otherwise.
	 */
	public int topItemBackgroundId = R.drawable.bg_frame_top_light_selector;
	public int middleItemBackgroundId = R.drawable.bg_frame_middle_light_selector;
	public int bottomItemBackgroundId = R.drawable.bg_frame_bottom_light_selector;
	public int singleItemBackgroundId = R.drawable.bg_frame_full_light_selector;
	public boolean itemSubTitleSingleLine = true;
	/**
	 * PopupMenu.invalidate sets this drawable as the pop-up window background.
	 */
	public int popupWindowBackgroundId = R.drawable.dialog_full_holo_light;
	
	public ListItemThemes() {
		init();
	}
	
	/**
	 * Empty hook for subclasses. It runs once from the constructor after every field default is in
	 * place, so assignments here override those defaults.
	 */
	public void init(){
		
	}
	
	
	/**
	 * Builds a fresh base instance and copies every field by assignment. The copy is therefore
	 * always a plain ListItemThemes even when the source is a subclass, and its Margin and
	 * Typeface references point to the same objects as the source's.
	 */
	@Override
	public ListItemThemes clone(){
		
		ListItemThemes t = new ListItemThemes();
		t.backgroundId = this.backgroundId;
		t.padding = this.padding;
		t.itemMinHeight = this.itemMinHeight;
		t.itemMinWidth = this.itemMinWidth;
		t.itemTitleTextSize = this.itemTitleTextSize;
		t.itemTitleTextColorId = this.itemTitleTextColorId;
		t.itemSubTitleTextColorId = this.itemSubTitleTextColorId;
		t.itemMargin = this.itemMargin;
		t.itemTitlePadding = this.itemTitlePadding;
		t.groupBackgroundId= this.groupBackgroundId;
		t.groupTitleBarBackgroundId = this.groupTitleBarBackgroundId;
		t.groupTitlePadding= this.groupTitlePadding;
		t.groupTitleTextColorId= this.groupTitleTextColorId;
		t.groupTitleTextSize = this.groupTitleTextSize;
		t.groupTitleUpCase = this.groupTitleUpCase;
		t.groupTitleTypeface = this.groupTitleTypeface;
		t.groupMargin = this.groupMargin;
		t.actionBackgroundId = this.actionBackgroundId;
		t.actionGroupTextColorId= this.actionGroupTextColorId;
		t.actionItemTextColorId = this.actionItemTextColorId;
		t.actionGroupPadding = this.actionGroupPadding;
		t.actionGroupMinWidth= this.actionGroupMinWidth;
		t.actionGroupMinHeight = this.actionGroupMinHeight;
		t.topItemBackgroundId = this.topItemBackgroundId;
		t.middleItemBackgroundId = this.middleItemBackgroundId;
		t.bottomItemBackgroundId = this.bottomItemBackgroundId;
		t.groupTitleSingleLine = this.groupTitleSingleLine;
		t.itemSubTitleSingleLine = this.itemSubTitleSingleLine;
		t.itemPadding = this.itemPadding;
		t.emptyItemBackgroundId = this.emptyItemBackgroundId;
		t.groupPadding = this.groupPadding;
		t.singleItemBackgroundId = this.singleItemBackgroundId;
		t.popupWindowBackgroundId = this.popupWindowBackgroundId;
		
		return t;
	}
	
}
