/*
 * Shows a horizontal strip of tab headers above a content area, where each added Tab puts one
 * header into the strip and one FrameLayout container into the content area at the same child
 * index. Because the two views share an index, mSelectedTabIndex picks both the selected header
 * and the one visible container. Selecting a tab deselects and hides the old pair, selects and
 * shows the new pair, then calls the listener. The theme is shared state: each Tab reads it when
 * built, and setTheme reapplies it to every tab. Image size and image-and-text mode are read only
 * when a tab's text or icon is set.
 */
package com.elrilio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnozo.apps.R;
import com.elrilio.BaseCollection;
import com.elrilio.Converter;
import com.elrilio.ImageAndText;
import com.elrilio.Margin;
import com.elrilio.Size;

public class TabView extends LinearLayout {


    /**
     * Child i here, child i of mContentLayout and element i of mTabs all belong to the same tab,
     * because addTab appends all three together; setSelectedTab depends on this match.
     */
    private LinearLayout mTabLayout;
    private LinearLayout mContentLayout;
    private BaseCollection<Tab> mTabs;
    /**
     * Starts at 0, so the first tab added is shown as selected before any setSelectedTab call.
     */
    private int mSelectedTabIndex = 0;

    private TabViewTheme mTheme = THEME_LIGHT;

    /**
     * An empty size means the default; getImageFixSize then gives a square of Converter.DpToPx(32)
     * on each side.
     */
    private Size mFixSize = Size.Empty;

    private ImageAndText mImageAndText = DEFAULT_IMAGE_AND_TEXT;

    public final static ImageAndText DEFAULT_IMAGE_AND_TEXT = ImageAndText.Text;

    /**
     * Every constructor calls this. It stacks a wrap-height header strip above a content area that
     * takes the remaining height.
     */
    private void init() {
        this.setOrientation(LinearLayout.VERTICAL);
        mTabs = new BaseCollection<TabView.Tab>();
        mTabLayout = new LinearLayout(this.getContext());
        mContentLayout = new LinearLayout(this.getContext());
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(mTabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.addView(mContentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContentBackground(Drawable d) {
        ViewHelper.setBackground(mContentLayout, d);
    }

    public void setContentBackground(int resId) {
        this.mContentLayout.setBackgroundResource(resId);
    }

    public Drawable getContentBackground() {
        return mContentLayout.getBackground();
    }

    /**
     * Copies the new width into the content area's layout params.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mContentLayout.getLayoutParams().width = w;
    }

    // The tab strip always sits above the content, so the orientation is fixed.
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(LinearLayout.VERTICAL);
    }

    public TabView(Context context) {
        super(context);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * A width of 0 with weight 1 makes all headers share the strip equally, e.g. three tabs in a
     * 300px strip get 100px each. The new tab starts visible only if its index equals the current
     * selection, so with the default index 0 the first tab shows and later tabs are GONE.
     */
    public Tab addTab(CharSequence text) {
        Tab tab = new Tab(this, text);
        mTabs.add(tab);
        tab.mTextView.setMinHeight(Converter.DpToPx(this.getContext().getResources(), 41));
        this.mTabLayout.addView(tab.mRootView, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mContentLayout.addView(tab.mContainerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        boolean selected = mTabs.indexOf(tab) == mSelectedTabIndex;
        tab.mRootView.setSelected(selected);
        tab.mContainerView.setVisibility(selected ? View.VISIBLE : View.GONE);
        return tab;
    }

    public final TabView setTabVisibility(int v) {
        this.mTabLayout.setVisibility(v);
        return this;
    }

    public final int getTabVisibility() {
        return this.mTabLayout.getVisibility();
    }

    /**
     * The string resource id is also used as the tab's id.
     */
    public final Tab addTab(int textId) {
        return addTab(this.getContext().getString(textId)).setId(textId);
    }

    public final int getTabCount() {
        return this.mTabs.size();
    }

    public final Tab getTab(int i) {
        return mTabs.get(i);
    }

    public final Tab getSelectedTab() {
        return mTabs.get(this.mSelectedTabIndex);
    }

    public final int getSelectedIndex() {
        return this.mSelectedTabIndex;
    }

    public final void setSelectedTab(Tab tab) {
        setSelectedTab(mTabs.indexOf(tab));
    }

    /**
     * Does nothing when there are no tabs, and negative indexes become 0. The old header and
     * container are switched off before the index changes, so only the new tab's container stays
     * visible. E.g. choosing 2 while 0 is selected: content child 0 goes GONE, child 2 goes
     * VISIBLE, then the listener gets tab 2. Choosing the current index still calls the listener.
     */
    public final void setSelectedTab(int i) {

        if (getTabCount() == 0)
            return;
        if (i < 0)
            i = 0;

        this.mTabLayout.getChildAt(mSelectedTabIndex).setSelected(false);
        this.mContentLayout.getChildAt(mSelectedTabIndex).setVisibility(View.GONE);
        this.mSelectedTabIndex = i;
        this.mTabLayout.getChildAt(mSelectedTabIndex).setSelected(true);
        this.mContentLayout.getChildAt(mSelectedTabIndex).setVisibility(View.VISIBLE);
        // Runs after the index is stored, so getSelectedIndex and getSelectedTab inside the
        // callback already report the new tab.
        if (mOnTabSelectedListener != null)
            mOnTabSelectedListener.onSelected(this, this.getSelectedTab());
    }

    private OnTabSelectedListener mOnTabSelectedListener;

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.mOnTabSelectedListener = listener;
    }

    public final TabViewTheme getTheme() {
        return mTheme;
    }

    /**
     * Null falls back to THEME_LIGHT. The content background is replaced, then each tab restyles
     * its header and container.
     */
    public final TabView setTheme(TabViewTheme theme) {
        this.mTheme = theme == null ? THEME_LIGHT : theme;
        ViewHelper.setBackground(mContentLayout, getTheme().backgroundResId, getTheme().background);
        for (Tab t : this.mTabs) {
            t.onThemeChanged();
        }

        return this;
    }

    /**
     * Never returns null. An unset or empty size gives a 32 by 32 square passed through DpToPx.
     */
    public final Size getImageFixSize() {
        int s32 = (Converter.DpToPx(this.getResources(), 32));
        return this.mFixSize == null || this.mFixSize.IsEmpty() ? new Size(s32, s32) : this.mFixSize;
    }

    /**
     * Existing tabs keep their old image size until their setText or setIcon runs again.
     */
    public final TabView setImageFixSize(Size size) {
        int s32 = (Converter.DpToPx(this.getResources(), 32));
        this.mFixSize = size == null || size.IsEmpty() ? new Size(s32, s32) : size;
        return this;
    }

    public final ImageAndText getImageAndText() {
        return mImageAndText;
    }

    /**
     * Null resets to DEFAULT_IMAGE_AND_TEXT. Like the image size, this applies only when a tab's
     * text or icon is next set.
     */
    public final TabView setImageAndText(ImageAndText op) {
        this.mImageAndText = op == null ? DEFAULT_IMAGE_AND_TEXT : op;
        return this;
    }

    public interface OnTabSelectedListener {
        void onSelected(TabView tabView, Tab tab);
    }

    public static TabViewTheme THEME_DARK = new TabViewTheme("Light");

    public static TabViewTheme THEME_LIGHT = new TabViewTheme("Light");

    public static TabViewTheme THEME_HOLO = new TabViewTheme("Light");

    /**
     * Mutable styling read by setTheme and Tab.onThemeChanged, with each resource id and Drawable
     * pair passed together to ViewHelper.setBackground. Changing a field on the active theme
     * reaches existing views only when setTheme runs again.
     */
    public static class TabViewTheme {
        public int backgroundResId = android.R.color.white;
        public Drawable background;

        public int tabBackgroundResId = R.drawable.bg_tab_light_selector;
        public Drawable tabBackground;

        public int textColor;
        /**
         * onThemeChanged loads this as a color state list, so header text colour can follow the
         * selected state that setSelectedTab sets.
         */
        public int textColorResId = R.drawable.txt_tab_light_selector;

        public int dividerWidth = 1;

        public Margin padding = new Margin(8, 16, 16, 8);

        public float tabTextSize = 14f;

        public Typeface textTypeface = Typeface.DEFAULT;

        public String name = "Light";

        public TabViewTheme(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "TabView_" + this.name;
        }
    }

    /**
     * Inner class: the header is a LinearLayout holding one TextView, and the content goes in a
     * FrameLayout container that the TabView places in its content area.
     */
    public class Tab {

        private int mId;
        private Drawable mIcon;
        private CharSequence mText;
        private View mContentView;
        private Object mTag;
        private int mVisibility;
        private LinearLayout mRootView;
        private TextView mTextView;
        private FrameLayout mContainerView;
        private TabView mTabView;

        /**
         * The header merges its children's drawable states, so pressing the text also changes the
         * header background. Text is drawn with the owning view's current image mode and size, and
         * then the theme is applied.
         */
        Tab(TabView tabView, CharSequence text) {
            this.mTabView = tabView;

            this.mRootView = new LinearLayout(getContext());
            this.mRootView.setGravity(Gravity.CENTER);
            this.mRootView.setOnClickListener(mOnTabViewClick);
            this.mRootView.setAddStatesFromChildren(true);

            this.mTextView = new TextView(mTabView.getContext());
            this.mTextView.setSingleLine(true);
            this.mTextView.setGravity(Gravity.CENTER);

            this.mContainerView = new FrameLayout(mTabView.getContext());
            this.mRootView.addView(this.mTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            this.setText(text);

            this.onThemeChanged();
        }

        public final TabView getTabView() {
            return this.mTabView;
        }

        public final View getContentView() {
            return mContentView;
        }

        /**
         * Passing false selects tab 0 rather than clearing the selection, because one index always
         * stays selected.
         */
        public final Tab setSelected(boolean b) {
            if (b)
                this.mTabView.setSelectedTab(this);
            else
                this.mTabView.setSelectedTab(0);
            return this;
        }

        /**
         * Compares by position in the owning view's list, not by a stored flag.
         */
        public final boolean isSelected() {
            return this.mTabView.mTabs.indexOf(this) == this.mTabView.mSelectedTabIndex;
        }

        /**
         * The container is cleared first, so it holds at most one content view. Null just leaves
         * it empty.
         */
        public final Tab setContentView(View view) {
            this.mContentView = view;
            this.mContainerView.removeAllViews();
            if (this.mContentView != null)
                this.mContainerView.addView(mContentView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return this;
        }

        public final Tab setContentView(int layoutResId) {
            // Inflated without a parent; setContentView then gives it match-parent frame params.
            return setContentView(LayoutInflater.from(TabView.this.getContext()).inflate(layoutResId, null));
        }

        /**
         * Restyles the header text, header background and content container from the owner's
         * current theme.
         */
        public void onThemeChanged() {
            TabViewTheme t = this.mTabView.getTheme();
            mTextView.setTypeface(t.textTypeface);
            ViewHelper.setPadding(this.mTextView, t.padding);
            this.mTextView.setTextColor(TabView.this.getContext().getResources()
                    .getColorStateList(t.textColorResId));
            ViewHelper.setBackground(this.mRootView, t.tabBackgroundResId, t.tabBackground);
            ViewHelper.setBackground(this.mContainerView, t.backgroundResId, t.background);
        }

        View.OnClickListener mOnTabViewClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTabView.setSelectedTab(Tab.this);
            }
        };

        public final CharSequence getText() {
            return this.mText;
        }

        public final Drawable getIcon() {
            return this.mIcon;
        }

        /**
         * setText and setIcon both redraw the TextView from the stored icon and text, so changing
         * one keeps the other.
         */
        public final Tab setText(CharSequence text) {
            mText = text;
            ViewHelper.setImageAndText(this.mTextView, mTabView.getImageAndText(), 0, this.mIcon, this.mText,
                    this.mTabView.getImageFixSize());
            return this;
        }

        public final Tab setIcon(Drawable icon) {
            this.mIcon = icon;
            ViewHelper.setImageAndText(this.mTextView, mTabView.getImageAndText(), 0, this.mIcon, this.mText,
                    this.mTabView.getImageFixSize());
            return this;
        }

        public final Object getTag() {
            return mTag;
        }

        public Tab setTag(Object mTag) {
            this.mTag = mTag;
            return this;
        }

        public final Tab setId(int id) {
            this.mId = id;
            return this;
        }

        public final int getId() {
            return this.mId;
        }

        /**
         * Hides only the header. The tab's container and the current selection stay as they are.
         * mVisibility starts at 0, which is View.VISIBLE.
         */
        public final Tab setVisibility(int visibility) {
            this.mVisibility = visibility;
            this.mRootView.setVisibility(mVisibility);
            return this;
        }

        public final int getVisibility() {
            return this.mVisibility;
        }

    }
}
