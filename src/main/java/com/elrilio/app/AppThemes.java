/*
 * Holds mutable theme settings for the main screen, its sliding menu and its title bar, plus three
 * shared presets configured in a static block. Fields are public and set directly. cloneInstance
 * builds an independent copy, creating new Drawables from their constant states and cloning the
 * nested menu and title bar themes under derived names. This lets a preset be customized without
 * changing the shared instance.
 */
package com.elrilio.app;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.velnozo.apps.R;
import com.elrilio.Color;

/**
 * 主题集合
 */
public class AppThemes
{

    /**
     * Label that toString returns.
     */
    public String name;
    /** 主页面的背景图 */
    public Drawable backgroundDrawable;

    /** 目前主页面的背景图 */
    public int backgroundResId;

    /** 目前拖拉式选单的主题 */
    public MenuThemes slidingMenu = new MenuThemes("SlidingMenu");

    /** 目前显示的标题列 */
    public TitleBarTheme titleBar = new TitleBarTheme("TitleBar");

    /**
     * 基本的亮暗主题，由本类别提供修改内容，但也可以不进行修改。
     */
    public static AppThemes LIGHT = new AppThemes("Light"), 
            DARK = new AppThemes("Dark"), 
            HOLO = new AppThemes("Holo");

    /**
     * This block runs after the three presets are created. Each preset points slidingMenu at a
     * shared MenuThemes constant but keeps its own titleBar object from the field initializer.
     * Editing a preset's title bar therefore affects only that preset, while editing its sliding
     * menu changes the shared constant.
     */
    static
    {
        LIGHT.slidingMenu = MenuThemes.LIGHT;
        LIGHT.backgroundResId = R.color.gray_lighter;
        LIGHT.titleBar.name = "Light_TitleBar";
        LIGHT.titleBar.titleTextColor = Color.ORANGE;
        LIGHT.titleBar.actionBarTheme = MenuThemes.TRANS_LIGHT;
        LIGHT.titleBar.backgroundResId = R.drawable.solid_light;
        LIGHT.titleBar.upResId = R.drawable.ic_back_light;

        DARK.slidingMenu = MenuThemes.DARK;
        DARK.backgroundResId = R.color.gray_dark;
        DARK.titleBar.name = "Dark_TitleBar";
        // Colors are ARGB ints: 0xFFFFFFFF is opaque white and 0xFF000000 is opaque black.
        DARK.titleBar.titleTextColor = 0xFFFFFFFF;
        DARK.titleBar.actionBarTheme = MenuThemes.TRANS_DARK;
        DARK.titleBar.backgroundResId = R.drawable.solid_dark;
        DARK.titleBar.upResId = R.drawable.ic_back_dark;

        HOLO.slidingMenu = MenuThemes.HOLO;
        HOLO.backgroundResId = android.R.color.white;
        HOLO.titleBar.name = "Holo_TitleBar";
        HOLO.titleBar.titleTextColor = 0xFF000000;
        HOLO.titleBar.actionBarTheme = MenuThemes.TRANS_HOLO;
        HOLO.titleBar.backgroundResId = R.drawable.solid_holo;
        HOLO.titleBar.upResId = R.drawable.ic_back_dark;
    }

    public AppThemes(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    /**
     * Title bar settings. Its own LIGHT, DARK and HOLO instances carry only the default field
     * values; TitleBarTheme.LIGHT is the fallback when an AppThemes without a titleBar is cloned.
     */
    public static class TitleBarTheme
    {
        public static TitleBarTheme LIGHT = new TitleBarTheme("Light"), DARK = new TitleBarTheme(
                "DARK"), HOLO = new TitleBarTheme("HOLO");

        public String name;

        /**
         * 背景图物件
         */
        public Drawable backgroundDrawable;

        /**
         * 背景图的资源 ID
         */
        public int backgroundResId;

        /**
         * 返回图标
         */
        public Drawable upDrawable;
        public int upResId;

        /**
         * 标题列的高度
         */
        public int height = 41;

        /**
         * 主题字体的颜色
         */
        public int titleTextColor = Color.ORANGE, subtitleTextColor = 0xFF000000;

        /**
         * 字体颜色的资源 ID
         */
        public int titleTextColorResId, subtitleTextColorResId;

        /**
         * 字体大小
         */
        public float titleTextSize = 16f, subtitleTextSize = 12f;

        /**
         * 字体样式
         */
        public Typeface titleTextTypeface = Typeface.DEFAULT_BOLD,
                subtitleTextTypeface = Typeface.DEFAULT;

        /**
         * 最右边 ActionBar 的颜色设定
         */
        public MenuThemes actionBarTheme = MenuThemes.TRANS_LIGHT;

        public TitleBarTheme(String name)
        {
            this.name = name;
        }

        @Override
        public String toString()
        {
            return this.name;
        }

        /**
         * Copies every field except name, which comes from the argument. Drawables are recreated
         * through getConstantState().newDrawable(), so the copy has its own Drawable objects,
         * while typefaces are shared. A null actionBarTheme becomes the shared
         * MenuThemes.TRANS_LIGHT, not a copy. Cloning with "Main_TitleBar" names the action bar
         * theme "Main_TitleBar_ActionBar".
         */
        public TitleBarTheme cloneInstance(String name)
        {
            TitleBarTheme a = new TitleBarTheme(name);
            a.backgroundDrawable = this.backgroundDrawable != null ? this.backgroundDrawable
                    .getConstantState().newDrawable() : null;
            a.height = this.height;
            a.backgroundResId = this.backgroundResId;
            a.actionBarTheme = this.actionBarTheme != null ? this.actionBarTheme
                    .cloneInstance(name + "_ActionBar") : MenuThemes.TRANS_LIGHT;
            a.titleTextSize = this.titleTextSize;
            a.subtitleTextSize = this.subtitleTextSize;
            a.titleTextTypeface = this.titleTextTypeface;
            a.subtitleTextTypeface = this.subtitleTextTypeface;
            a.upDrawable = this.upDrawable != null ? this.upDrawable.getConstantState()
                    .newDrawable() : null;
            a.upResId = this.upResId;
            a.titleTextColor = this.titleTextColor;
            a.subtitleTextColor = this.subtitleTextColor;
            a.titleTextColorResId = this.titleTextColorResId;
            a.subtitleTextColorResId = this.subtitleTextColorResId;
            return a;
        }
    }

    /**
     * Nested themes are cloned with suffixed names, so "Night" yields "Night_SlidingMenu" and
     * "Night_TitleBar", whose action bar becomes "Night_TitleBar_ActionBar". A null nested theme
     * falls back to the shared MenuThemes.TRANS_LIGHT or TitleBarTheme.LIGHT, not a copy.
     */
    public AppThemes cloneInstance(String name)
    {
        AppThemes a = new AppThemes(name);
        a.backgroundDrawable = this.backgroundDrawable != null ? this.backgroundDrawable
                .getConstantState().newDrawable() : null;
        a.backgroundResId = this.backgroundResId;
        a.slidingMenu = this.slidingMenu != null ? this.slidingMenu.cloneInstance(name
                + "_SlidingMenu") : MenuThemes.TRANS_LIGHT;
        a.titleBar = this.titleBar != null ? this.titleBar.cloneInstance(name + "_TitleBar")
                : TitleBarTheme.LIGHT;

        return a;
    }
}
