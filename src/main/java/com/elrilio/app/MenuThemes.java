/*
 * Defines six preset menu styles as shared static instances. Each holds resource IDs or drawables
 * for the collapse, expand, popup, dropdown, overflow and background images, plus an array of
 * per-level ItemStyle entries. The constructor always creates two levels: index 0 for top-level
 * items and index 1 for submenu items. The static block then fills in resource IDs, typeface and
 * text sizes for both levels of every preset. Because the presets are public mutable statics,
 * cloneInstance yields an independent copy to edit, and from builds a one-off style from a single
 * color.
 */
package com.elrilio.app;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.velnozo.apps.R;

/**
 * 菜单的样板
 * <p>
 * 预定义的几种样板
 */
public class MenuThemes {
    /** Holo 样板 */
    public static MenuThemes HOLO    = new MenuThemes("Holo");
    /** Dark 样板 */
    public static MenuThemes DARK    = new MenuThemes("Dark");
    /** Light 样板 */
    public static MenuThemes LIGHT   = new MenuThemes("Light");
    /** Transparent Holo 样板 */
    public static MenuThemes TRANS_HOLO   = new MenuThemes("Trans_Holo");
    /** Transparent Dark 样板 */
    public static MenuThemes TRANS_DARK    = new MenuThemes("Trans_Dark");
    /** Transparent Light 样板 */
    public static MenuThemes TRANS_LIGHT   = new MenuThemes("Trans_Light");
    
    /** 折叠/展开按钮、背景等的资源ID */
    public int collapseResId, expandResId, popupResId, backgroundResId, moreOverFlowResId, dropdownResId;
    
    /** 折叠/展开按钮、背景等的 Drawable */
    public Drawable collapseDrawable, expandDrawable, popupDrawable, backgroundDrawable, moreOverFlowDrawable, dropdownDrawable;
    
    /** 所有菜单的所有级别菜单项，index: 0 一级菜单、n 第n级子菜单 */
    public ItemStyle Item[];
    
    /** 样板名称 */
    public String name;
    
    static {
        // /////////////////// BackgroundThemes ////////////////////////////////////////
    	HOLO.backgroundResId = R.color.holo_light;
        // HOLO pairs the light collapse and expand icons with the dark overflow icon. Every preset
        // reuses its collapse icon as the popup icon.
        HOLO.collapseResId = R.drawable.ic_collapse_light;
        HOLO.expandResId = R.drawable.ic_expand_light;
        HOLO.popupResId = R.drawable.ic_collapse_light;
        HOLO.dropdownResId = R.drawable.dialog_bottom_light;
        HOLO.moreOverFlowResId = R.drawable.ic_menu_moreoverflow_normal_holo_dark;
        
        // DARK inverts HOLO and LIGHT: dark collapse, expand and dropdown images, but the light
        // overflow icon.
        DARK.backgroundResId = R.color.gray_darker;
        DARK.collapseResId = R.drawable.ic_collapse_dark;
        DARK.expandResId = R.drawable.ic_expand_dark;
        DARK.popupResId = R.drawable.ic_collapse_dark;
        DARK.dropdownResId = R.drawable.dialog_bottom_dark;
        DARK.moreOverFlowResId = R.drawable.ic_menu_moreoverflow_normal_holo_light;
        
        LIGHT.backgroundResId = R.color.gray_lighter;
        LIGHT.collapseResId = R.drawable.ic_collapse_light;
        LIGHT.expandResId = R.drawable.ic_expand_light;
        LIGHT.popupResId = R.drawable.ic_collapse_light;
        LIGHT.dropdownResId = R.drawable.dialog_bottom_light;
        LIGHT.moreOverFlowResId = R.drawable.ic_menu_moreoverflow_normal_holo_dark;
        
        // Each transparent preset copies the icons of its opaque counterpart. TRANS_HOLO and
        // TRANS_DARK use the platform transparent color as background, while TRANS_LIGHT uses a
        // selector drawable, so backgroundResId can name either a color or a drawable.
        TRANS_HOLO.backgroundResId = android.R.color.transparent;
        TRANS_HOLO.collapseResId = R.drawable.ic_collapse_light;
        TRANS_HOLO.expandResId = R.drawable.ic_expand_light;
        TRANS_HOLO.popupResId = R.drawable.ic_collapse_light;
        TRANS_HOLO.dropdownResId = R.drawable.dialog_bottom_light;
        TRANS_HOLO.moreOverFlowResId = R.drawable.ic_menu_moreoverflow_normal_holo_dark;
        
        TRANS_DARK.backgroundResId = android.R.color.transparent;
        TRANS_DARK.collapseResId = R.drawable.ic_collapse_dark;
        TRANS_DARK.expandResId = R.drawable.ic_expand_dark;
        TRANS_DARK.popupResId = R.drawable.ic_collapse_dark;
        TRANS_DARK.dropdownResId = R.drawable.dialog_bottom_dark;
        TRANS_DARK.moreOverFlowResId = R.drawable.ic_menu_moreoverflow_normal_holo_light;
        
        TRANS_LIGHT.backgroundResId = R.drawable.bg_trans_selector;
        TRANS_LIGHT.collapseResId = R.drawable.ic_collapse_light;
        TRANS_LIGHT.expandResId = R.drawable.ic_expand_light;
        TRANS_LIGHT.popupResId = R.drawable.ic_collapse_light;
        TRANS_LIGHT.dropdownResId = R.drawable.dialog_bottom_light;
        TRANS_LIGHT.moreOverFlowResId = R.drawable.ic_menu_moreoverflow_normal_holo_dark;
        
        // //////////////////// ItemStyle /////////////////////////////////////////////
        DARK.Item[0].name = "Dark_MenuGroupItem";
        // Writing Item[0] and Item[1] works because the constructor always creates exactly two
        // ItemStyle entries. Any higher index would throw ArrayIndexOutOfBoundsException during
        // class initialization.
        DARK.Item[0].textColorResId = R.drawable.txt_menu_item_selector;
        DARK.Item[0].backgroundResId  = R.drawable.bg_menu_item_dark_selector;
        DARK.Item[0].textTypeface = Typeface.DEFAULT;
        
        HOLO.Item[0].name = "Holo_MenuGroupItem";
        HOLO.Item[0].textColorResId = R.drawable.txt_menu_item_holo_selector;
        HOLO.Item[0].backgroundResId = R.drawable.bg_menu_item_holo_selector;
        HOLO.Item[0].textTypeface = Typeface.DEFAULT;
        
        LIGHT.Item[0].name = "Light_MenuGroupItem";
        LIGHT.Item[0].textColorResId = R.drawable.txt_menu_item_selector;
        LIGHT.Item[0].backgroundResId  = R.drawable.bg_menu_item_light_selector;
        LIGHT.Item[0].textTypeface = Typeface.DEFAULT;
        
        TRANS_LIGHT.Item[0].name = "Trans_Light_MenuGroupItem";
        TRANS_LIGHT.Item[0].textColorResId = R.drawable.txt_menu_item_selector;
        TRANS_LIGHT.Item[0].backgroundResId  = R.drawable.bg_trans_selector;
        TRANS_LIGHT.Item[0].textTypeface = Typeface.DEFAULT;
        // Only the transparent presets shrink top-level text to 12. DARK, HOLO and LIGHT keep the
        // ItemStyle default of 16 at this level.
        TRANS_LIGHT.Item[0].textSize = 12;
        
        TRANS_DARK.Item[0].name = "Trans_Dark_MenuGroupItem";
        TRANS_DARK.Item[0].textColorResId = R.drawable.txt_menu_item_selector;
        TRANS_DARK.Item[0].backgroundResId  = R.drawable.bg_trans_selector;
        TRANS_DARK.Item[0].textTypeface = Typeface.DEFAULT;
        TRANS_DARK.Item[0].textSize = 12;
        
        TRANS_HOLO.Item[0].name = "Trans_Holo_MenuGroupItem";
        TRANS_HOLO.Item[0].textColorResId = R.drawable.txt_menu_item_holo_selector;
        TRANS_HOLO.Item[0].backgroundResId  = R.drawable.bg_trans_selector;
        TRANS_HOLO.Item[0].textTypeface = Typeface.DEFAULT;
        TRANS_HOLO.Item[0].textSize = 12;
        
        
        // /////////////////////// MenuItem /////////////////////////////////////////
        DARK.Item[1].name = "Dark_MenuItem";
        // The opaque presets set submenu text to 14. The transparent presets below leave it at the
        // default 16 and reuse the opaque item backgrounds rather than the transparent selector.
        DARK.Item[1].textColorResId = R.drawable.txt_menu_item_selector;
        DARK.Item[1].backgroundResId  = R.drawable.bg_menu_item_dark_selector;
        DARK.Item[1].textTypeface = Typeface.DEFAULT;
        DARK.Item[1].textSize = 14;
        
        HOLO.Item[1].name = "Holo_MenuItem";
        HOLO.Item[1].textColorResId = R.drawable.txt_menu_item_holo_selector;
        HOLO.Item[1].backgroundResId = R.drawable.bg_menu_item_holo_selector;
        HOLO.Item[1].textTypeface = Typeface.DEFAULT;
        HOLO.Item[1].textSize = 14;
        
        LIGHT.Item[1].name = "Light_MenuItem";
        LIGHT.Item[1].textColorResId = R.drawable.txt_menu_item_selector;
        LIGHT.Item[1].backgroundResId  = R.drawable.bg_menu_item_light_selector;
        LIGHT.Item[1].textTypeface = Typeface.DEFAULT;
        LIGHT.Item[1].textSize = 14;
        
        TRANS_LIGHT.Item[1].name = "Trans_Light_MenuItem";
        TRANS_LIGHT.Item[1].textColorResId = R.drawable.txt_menu_item_selector;
        TRANS_LIGHT.Item[1].backgroundResId  = R.drawable.bg_menu_item_light_selector;
        TRANS_LIGHT.Item[1].textTypeface = Typeface.DEFAULT;
        
        TRANS_DARK.Item[1].name = "Trans_Dark_MenuItem";
        TRANS_DARK.Item[1].textColorResId = R.drawable.txt_menu_item_selector;
        TRANS_DARK.Item[1].backgroundResId  = R.drawable.bg_menu_item_dark_selector;
        TRANS_DARK.Item[1].textTypeface = Typeface.DEFAULT;
        
        TRANS_HOLO.Item[1].name = "Trans_Holo_MenuItem";
        TRANS_HOLO.Item[1].textColorResId = R.drawable.txt_menu_item_holo_selector;
        TRANS_HOLO.Item[1].backgroundResId  = R.drawable.bg_menu_item_holo_selector;
        TRANS_HOLO.Item[1].textTypeface = Typeface.DEFAULT;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    /** 构造 */
    MenuThemes(String name) {
        // The name is what toString returns, e.g. "Dark" for the DARK preset.
        this.name = name;
        // Every instance starts with two fresh levels named Item_lv1 and Item_lv2. The static
        // block and from index into both without bounds checks.
        this.Item = new ItemStyle[] {
                 new ItemStyle("Item_lv1"), new ItemStyle("Item_lv2")
        };
    }
    
    @Override
    public String toString(){
    	// String conversion yields the preset name; a theme built by from gives an empty string.
    	return name;
    }
    
    /**
     * 复制样板，可更安全的修改样板内容而不影响原样板
     * 
     * @param name
     *            样板名称
     * @return MenuThemes
     */
    public MenuThemes cloneInstance(String name) {
        // The new instance's default levels from the constructor are replaced further down by
        // clones of this theme's levels.
        MenuThemes cloneMenuThemes = new MenuThemes(name);
        // 配置
        cloneMenuThemes.backgroundDrawable = backgroundDrawable != null ? backgroundDrawable.getConstantState().newDrawable() : null;
        // These four drawables get new instances from their constant state, so bounds or state set
        // on the copy's instance stay off the original's. A null drawable stays null.
        cloneMenuThemes.collapseDrawable = collapseDrawable != null ? collapseDrawable.getConstantState().newDrawable() : null;
        cloneMenuThemes.moreOverFlowDrawable = moreOverFlowDrawable != null ? moreOverFlowDrawable.getConstantState().newDrawable() : null;
        cloneMenuThemes.dropdownDrawable = dropdownDrawable != null ? dropdownDrawable.getConstantState().newDrawable() : null;
        
        cloneMenuThemes.backgroundResId = backgroundResId;
        cloneMenuThemes.collapseResId = collapseResId;
        cloneMenuThemes.moreOverFlowResId = moreOverFlowResId;
        cloneMenuThemes.dropdownResId = dropdownResId;
        // Unlike the four drawables above, the expand and popup drawables are assigned by
        // reference, so the copy and the original share those two instances.
        cloneMenuThemes.expandDrawable = expandDrawable;
        cloneMenuThemes.expandResId = expandResId;
        cloneMenuThemes.popupDrawable = popupDrawable;
        cloneMenuThemes.popupResId = popupResId;
        
        // 每一级菜单
        cloneMenuThemes.Item = new ItemStyle[Item.length];
        // The array length follows the source, so extra levels carry over. Names become name +
        // "_Item_lv" + index, e.g. a clone called "Mine" gets "Mine_Item_lv0" and "Mine_Item_lv1".
        for (int i = 0; i < Item.length; i++) {
            cloneMenuThemes.Item[i] = Item[i].cloneInstance(name + "_Item_lv"+i);
        }
        return cloneMenuThemes;
    }
    
    /** 颜色范围 */
    static int COLOR_RANGE = 120;

	
    /**
     * 按照指定颜色生成的样板：背景为该颜色，字体颜色取其反色，二级菜单背景为以该颜色为中心的渐变
     * @param color
     *            指定颜色
     * @param selectedDrawable
     *            选中项目背景
     * @return MenuThemes
     */
    public static final MenuThemes from(int color, Drawable selectedDrawable) {
        // The text color -1 - color equals ~color, flipping every bit of the ARGB int, e.g.
        // 0x00102030 becomes 0xFFEFDFCF. Both levels get this value. Preset resource IDs for item
        // backgrounds and text colors stay zero.
        MenuThemes m = new MenuThemes("");
        // 有效字体颜色
        m.Item[0].textColor = m.Item[1].textColor = -1 - color;
        
        // 二级菜单背景
        StateListDrawable bkg = new StateListDrawable();
        // The selected state goes in first because a StateListDrawable uses the first matching
        // state set. The empty set added next matches every state and would otherwise hide it.
        bkg.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        // Both gradient ends come from plain integer arithmetic on the packed ARGB int. An opaque
        // color such as 0xFF336699 is negative, so the top becomes color + 120 = 0xFF336711 (the
        // added 0x78 carries out of the blue byte). The bottom becomes 0, since the value is below
        // 120. For color 0 the top falls back to -1 (0xFFFFFFFF) and the bottom stays 0.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[]{COLOR_RANGE + color < -1 ? +COLOR_RANGE + color : -1, color >= COLOR_RANGE ? color - COLOR_RANGE: 0});
        bkg.addState(new int[]{}, gradientDrawable);
        
        // 设置
        m.Item[1].background = bkg;
        // Only the submenu level gets the state-list background. It pairs the light collapse icon
        // with the dark expand icon, and the window background is a ColorDrawable of the given
        // color.
        m.collapseResId = R.drawable.ic_collapse_light;
        m.expandResId = R.drawable.ic_expand_dark;
        m.popupResId = 0;
        m.Item[0].dividerResId = 0;
        m.backgroundDrawable = new ColorDrawable(color);
        return m;
    }

    /**
     * 单级菜单配置
     */
    public static class ItemStyle {
        /**
         * Defaults below are text size 16, Typeface.DEFAULT, opaque white text 0xFFFFFFFF and zero
         * resource IDs; presets override only some of them.
         */
        public ItemStyle(String name) {
            this.name = name;
        }
        
        public String name;

        /** 菜单项分隔资源，背景 */
        public Drawable dividerDrawable, background;

        /** 资源ID */
        public int dividerResId, backgroundResId;

        /** 字体 */
        public ColorStateList textColorStateList;
        public float textSize = 16;
        public Typeface textTypeface = Typeface.DEFAULT;
        public int textColor = 0xFFffffff, textColorResId = 0;
        
        /**
         * 复制，可安全地
         * 
         * @return ItemStyle
         */
        public ItemStyle cloneInstance(String name) {
            // Only the background drawable is re-created from its constant state. The divider
            // drawable, color state list and typeface are the same objects as in the source.
            ItemStyle cloneItemStyle = new ItemStyle(name);
            cloneItemStyle.background = background != null ? background.getConstantState().newDrawable()
                    : null;
            cloneItemStyle.backgroundResId = backgroundResId;
            cloneItemStyle.dividerDrawable = dividerDrawable;
            cloneItemStyle.dividerResId = dividerResId;
            cloneItemStyle.textColor = textColor;
            cloneItemStyle.textColorResId = textColorResId;
            cloneItemStyle.textColorStateList = textColorStateList;
            cloneItemStyle.textSize = textSize;
            cloneItemStyle.textTypeface = textTypeface;
            return cloneItemStyle;
        }
        
        @Override
        public String toString(){
        	// Returns the level name, e.g. "Dark_MenuItem" for DARK's submenu level.
        	return name;
        }
    }
}
