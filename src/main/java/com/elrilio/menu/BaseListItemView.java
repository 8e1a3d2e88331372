/*
 * Groups the contracts and preset themes for menu rows under one LinearLayout subclass that only
 * forwards its constructors. IItem describes a single row. IGroupItem adds child ownership through
 * IOwner. ITopOwnerView and IOwnerView describe the host views that supply context, resources and
 * theme. Clicks travel from items to owners through onItemClick, and an OnItemClickListener can
 * consume them. Each static ListItemThemes preset overrides init to fill in margins, paddings,
 * background ids and colour ids, which items read through getTheme while validating.
 */
package com.elrilio.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elrilio.BaseCollection;
import com.elrilio.Margin;
import com.elrilio.R;
import com.elrilio.Size;

public class BaseListItemView extends LinearLayout {

	/**
	 * LinearLayout's three-argument constructor exists only from API level 11, hence the
	 * annotation.
	 */
	@TargetApi(11)
	public BaseListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseListItemView(Context context) {
		super(context);
	}
	
	/**
	 * Root of the owner chain; items reach it through getTopOwnerView.
	 */
	public static interface ITopOwnerView extends IOwner{
		Context getContext();
		void setTheme(ListItemThemes theme);
		ListItemThemes getTheme() ;
    	Resources getResources();
    	void setOnItemClickListener(OnItemClickListener listener);
	}
	/**
	 * A nested owner that can still reach the root view.
	 */
	public static interface IOwnerView extends ITopOwnerView{
		public ITopOwnerView getTopOwnerView();
	}
	
	/**
	 * Setters return IItem for chaining; ActionItem and GroupActionItem narrow the return type to
	 * themselves.
	 */
	public static interface IItem {
		int getLayoutId();  

		boolean isEnable();
		IItem setEnable(boolean enabled);
		
		boolean isClickable();
		IItem setClickable(boolean clickable);

		void invalidate();		
		View getView();
		Object getTag();

		boolean isGroup();

		IItem setThemes(ListItemThemes theme);
		
		
		IItem setMargin(Margin margin);
		Margin getMargin();
		IItem setPadding(Margin padding);
		Margin getPadding();
		Size getMinimumSize();
		/**
		 * Null for a top-level item; ActionItem then sends clicks to getOwner instead.
		 */
		IGroupItem getParent();
		int getLevel();
		int getIndex();
		boolean isVisible();
		IOwnerView getOwner();
		IItem setVisible(boolean b) ;
		ListItemThemes getTheme();
		int getViewIndex();
		ITopOwnerView getTopOwnerView();
		IItem setOnItemClickListener(OnItemClickListener listener);
		void onItemClick(IItem item);
	}
	
	/**
	 * GroupActionItem answers getItemLayout from its parent group when it has one, so the root
	 * group's layout id applies throughout a nested tree.
	 */
	public static interface IGroupItem extends IItem,IOwner{
		int getItemLayout();  
	}
	

	/**
	 * When invalidate(children) is passed true, each child is revalidated as well as the owner.
	 */
	public static interface IOwner {
		ListItemThemes getTheme();
		<E extends IItem> BaseCollection<E> getItems();
		void invalidate(boolean children);
		void removeItem(Object item);
		void onItemClick(IItem item);
		ViewGroup getChildrenContentView();
	}
	
	
	/**
	 * Returning true consumes the click; ActionItem.onItemClick forwards it upward only on false
	 * or when no listener is set.
	 */
	public static interface OnItemClickListener {
		boolean onClick(Object owner, IItem item);
	}
	
	/**
	 * In ActionItem a text id of 0 makes getDefaultAction fall back to the text form, and
	 * getActionMenu may return a menu taken from the parent.
	 */
	public static interface IActionItem{
		IActionItem setDefaultAction(int resId);
		IActionItem setDefaultAction(CharSequence text);
		int getDefaultActionId();
		CharSequence getDefaultAction();
		IActionItem setActionMenu(ActionItem.ActionMenu m);
		ActionItem.ActionMenu getActionMenu();
	}
	
	/**
	 * Each preset is one shared, reassignable instance, so changing its fields changes every item
	 * that uses it.
	 */
	public static ListItemThemes THEME_LINEAR = new ListItemThemes() {
		
		@Override
		public void init() {
			super.padding=Margin.Empty;
		    
		    groupTitleBarBackgroundId=R.drawable.bg_frame_header_linear_light_selector;
		    groupTitleTextColorId=R.color.black; 
		    topItemBackgroundId=R.drawable.bg_frame_linear_light_selector;
			middleItemBackgroundId=R.drawable.bg_frame_linear_light_selector;
			bottomItemBackgroundId=R.drawable.bg_frame_linear_light_selector;
			actionBackgroundId=R.drawable.bg_frame_full_green_selector;
			actionGroupTextColorId=R.color.white; 
			actionItemTextColorId=R.color.title_green; 
			itemMargin=Margin.Empty;
			groupMargin=new Margin(12, 0,0,12);
		}
	};
	/**
	 * Transparent backgrounds for the group title and all item positions, with empty padding and
	 * margins.
	 */
	public static ListItemThemes THEME_ITEM_TRANS = new ListItemThemes() {
		
		@Override
		public void init() {
			super.padding=Margin.Empty;
		    groupMargin=Margin.Empty;
		    groupTitleBarBackgroundId=android.R.color.transparent;
		    groupTitleTextColorId=R.color.black; 
		    
		    topItemBackgroundId=R.drawable.bg_trans_selector;
			middleItemBackgroundId=R.drawable.bg_trans_selector;
			bottomItemBackgroundId=R.drawable.bg_trans_selector;
			
			actionBackgroundId=R.drawable.bg_frame_full_green_selector;
			actionGroupTextColorId=R.color.white; 
			actionItemTextColorId=R.color.title_green;
			itemTitlePadding= Margin.Empty;
			itemMargin=Margin.Empty;
			itemTitleTextColorId=R.drawable.txt_menu_item_holo_selector;
		}
	};
	/**
	 * Differs from THEME_MENU_HOLO only in the item background selector and the title colour
	 * selector.
	 */
	public static ListItemThemes THEME_MENU_DARK = new ListItemThemes() {
		
		@Override
		public void init() {
			super.padding=Margin.Empty;
		    groupMargin=new Margin(12, 0,0,12);
			groupTitleBarBackgroundId=android.R.color.transparent;
		    groupTitleTextColorId=R.color.black; 
		    
		    topItemBackgroundId=R.drawable.bg_menu_item_dark_selector;
			middleItemBackgroundId=R.drawable.bg_menu_item_dark_selector;
			bottomItemBackgroundId=R.drawable.bg_menu_item_dark_selector;
			
			actionBackgroundId=R.drawable.bg_frame_full_green_selector;
			actionGroupTextColorId=R.color.white; 
			actionItemTextColorId=R.color.title_green;
		    itemTitlePadding= Margin.Empty;
			itemMargin=Margin.Empty;
			itemTitleTextColorId=R.drawable.txt_menu_item_selector;
		}
	};
	
	public static ListItemThemes THEME_MENU_HOLO= new ListItemThemes() {
		
		@Override
		public void init() {
			super.padding=Margin.Empty;
		    groupMargin=new Margin(12, 0,0,12);
			groupTitleBarBackgroundId=android.R.color.transparent;
		    groupTitleTextColorId=R.color.black; 
		    
		    topItemBackgroundId=R.drawable.bg_menu_item_holo_selector;
			middleItemBackgroundId=R.drawable.bg_menu_item_holo_selector;
			bottomItemBackgroundId=R.drawable.bg_menu_item_holo_selector;
			
			actionBackgroundId=R.drawable.bg_frame_full_green_selector;
			actionGroupTextColorId=R.color.white; 
			actionItemTextColorId=R.color.title_green;
		    itemTitlePadding= Margin.Empty;
			itemMargin=Margin.Empty;
			itemTitleTextColorId=R.drawable.txt_menu_item_holo_selector;
		}
	};
	/**
	 * The only preset that sets itemMinHeight (50) and a non-empty itemTitlePadding.
	 */
	public static ListItemThemes THEME_MENU_LIGHT = new ListItemThemes() {
		
		@Override
		public void init() {
			super.padding=Margin.Empty;
		    groupMargin=Margin.Empty;			
		    groupTitleBarBackgroundId=android.R.color.transparent;
		    groupTitleTextColorId=R.color.black; 
		    
		    topItemBackgroundId=R.drawable.bg_menu_item_light_selector;
			middleItemBackgroundId=R.drawable.bg_menu_item_light_selector;
			bottomItemBackgroundId=R.drawable.bg_menu_item_light_selector;
			
			actionBackgroundId=R.drawable.bg_frame_full_green_selector;
			actionGroupTextColorId=R.color.white; 
			actionItemTextColorId=R.color.title_green;
		    itemTitlePadding= new Margin(12, 16,12,16);
			itemMargin=Margin.Empty;
			itemMinHeight=50;
			itemTitleTextColorId=R.drawable.txt_menu_item_selector;
		}
	};
	

	
	/**
	 * The only preset that sets groupTitleTextSize, which GroupActionItem passes to
	 * Converter.SpToPx. Top and middle items share one background, so only the bottom item
	 * differs. padding is left at the ListItemThemes default.
	 */
	public static ListItemThemes THEME_BLOCK_TITLE = new ListItemThemes() {
		
		@Override
		public void init() {
		    
		    groupTitleBarBackgroundId=R.drawable.bg_frame_header_light_selector;
		    groupTitleTextColorId=R.color.black;
			groupTitleTypeface=Typeface.DEFAULT;
			groupTitleTextSize=10;
		    
		    topItemBackgroundId=R.drawable.bg_frame_middle_light_selector;
			middleItemBackgroundId=R.drawable.bg_frame_middle_light_selector;
			bottomItemBackgroundId=R.drawable.bg_frame_bottom_light_selector;
			
			actionBackgroundId=R.drawable.bg_frame_full_green_selector;
			actionGroupTextColorId=R.color.white; 
			actionItemTextColorId=R.color.title_green;
		    itemMargin=Margin.Empty;
			groupMargin=new Margin(0, 8,0,8);
			groupTitleUpCase=false;
		}
	};

	/**
	 * All item positions share one full-frame background and the group title is bold; padding
	 * keeps its ListItemThemes default.
	 */
	public static ListItemThemes THEME_BLOCK_ITEM = new ListItemThemes() {
		
		@Override
		public void init() {
			
		    
		    groupTitleBarBackgroundId=R.color.transparent;
		    groupTitleTypeface=Typeface.DEFAULT_BOLD; 
		    groupTitleTextColorId=R.color.black; 
		    
		    topItemBackgroundId=R.drawable.bg_frame_full_light_selector;
			middleItemBackgroundId=R.drawable.bg_frame_full_light_selector;
			bottomItemBackgroundId=R.drawable.bg_frame_full_light_selector;
			
			actionBackgroundId=R.drawable.bg_frame_full_green_selector;
			actionGroupTextColorId=R.color.white; 
			actionItemTextColorId=R.color.title_green;
		    itemMargin = new Margin(0, 4,0,4);
			groupMargin=Margin.Empty;
		}
	};
	

	/**
	 * The empty init leaves every field at its ListItemThemes default.
	 */
	public static ListItemThemes THEME_BLOCK_CONTENT = new ListItemThemes() {
		
		@Override
		public void init() {
			
		    
		}
	};
}
