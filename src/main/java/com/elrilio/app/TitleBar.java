/*
 * Builds an action-bar style header as a horizontal LinearLayout. From left to right it holds a
 * home area with an up arrow and the app icon, a title column with a bold title and a dropdown
 * subtitle, an empty custom slot, and a MenuBar that takes the leftover width. Both constructors
 * call init to create every child, and getters expose them so callers can fill them in. Tapping
 * the home area sends a back press to the hosting Activity, and tapping the title opens the
 * subtitle dropdown. A theme is applied only through setTheme, which pushes background, menu bar
 * theme and title text style down to the children.
 */
package com.elrilio.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnozo.apps.R;
import com.elrilio.Color;
import com.elrilio.Converter;
import com.elrilio.widget.DropdownTextView;
import com.elrilio.widget.ViewHelper;

/**
 * Title Bar, menubar and menuitem.
 *
 */
public class TitleBar extends LinearLayout {

    ImageView ivUp; //ic_back
    ImageView ivIcon; //app icon
    LinearLayout lHome; //up, icon
    TextView tvTitle;
    DropdownTextView mSubTitle;
    MenuBar actionBar;
    ProgressBar progressBar;
    
    LinearLayout lCustom;
    private LinearLayout lContainer;
    LinearLayout lTitle;
    /**
     * Null until setTheme or the first getTheme call; getTheme fills it lazily from
     * SupportActivity's current themes.
     */
    private AppThemes.TitleBarTheme mTheme;
    
    public TitleBar(Context context) {
        super(context);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 2 dp in pixels, the base unit for the home area: the up arrow is padding*4 = 8 dp wide
        // and padding*8 = 16 dp tall, with padding*2 = 4 dp on its left.
        int padding = Converter.DpToPx(getResources(), 2);
        setMinimumHeight(Converter.DpToPx(getResources(), 41));
        // Framework ids let code find the bar and its parts with findViewById, e.g.
        // android.R.id.icon for the home area.
        setId(android.R.id.title);
        
        // Goes through the override, so the bar always ends up horizontal
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0, 0, 0, 0);

        lContainer = new LinearLayout(getContext());
        lContainer.setOrientation(HORIZONTAL);

        //Initialize app home
        lHome = new LinearLayout(getContext());
        lHome.setId(android.R.id.icon);
        // Pressing either image also puts lHome in the pressed state, so its selector background
        // highlights the whole home area.
        lHome.setAddStatesFromChildren(true);
        lHome.setClickable(true);
        lHome.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        lHome.setOnClickListener(privateOnIconClickListener);
        lHome.setBackgroundResource(R.drawable.bg_trans_selector);
        
        ivUp = new ImageView(getContext());
        ivUp.setId(android.R.id.icon1);
        ivUp.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivUp.setClickable(true);
        ivUp.setPadding(padding * 2, 0, 0, 0);
        ivUp.setImageResource(R.drawable.ic_back_light);
        ivUp.setOnClickListener(privateOnIconClickListener);
        
        ivIcon = new ImageView(getContext());
        ivIcon.setId(android.R.id.icon2);
        ivIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivIcon.setClickable(true);
        ivIcon.setOnClickListener(privateOnIconClickListener);
        ivIcon.setImageResource(getContext().getApplicationInfo().icon);
        
        ivIcon.setPadding(0, padding, 0, padding);
        
        lHome.addView(ivUp, padding * 4, padding * 8); //ivBack
        lHome.addView(ivIcon, Converter.DpToPx(getResources(), 48), LayoutParams.MATCH_PARENT);//App icon

        //Add to contain
        lContainer.addView(lHome, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        //Initialize title
        lTitle  = new LinearLayout(getContext());
        lTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        lTitle.setAddStatesFromChildren(true);
        lTitle.setOrientation(VERTICAL);
        lTitle.setBackgroundResource(R.drawable.bg_trans_selector);

        tvTitle = new TextView(getContext());
        tvTitle.setId(android.R.id.text1);
        tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvTitle.setTextColor(Color.ORANGE);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        tvTitle.setText(getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()));

        mSubTitle = new DropdownTextView(getContext());
        mSubTitle.setTextColor(Color.parseColor("#222222"));
        
        lTitle.addView(tvTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        lTitle.addView(mSubTitle, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        // Any tap on the title column opens the subtitle dropdown, not only a tap on the subtitle
        // itself.
        lTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSubTitle.show(true);
            }
        });
        lContainer.addView(lTitle, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        //Custom content
        lCustom = new LinearLayout(getContext());
        lContainer.addView(lCustom, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        //Action bar
        actionBar = new MenuBar(getContext());
        actionBar.setOrientation(HORIZONTAL);
        // Zero width with weight 1 lets the menu bar take all width left after home, title and
        // custom content; the right gravity then pushes its items to the far edge.
        lContainer.addView(actionBar, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        actionBar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        
        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(View.GONE);
        
        addView(lContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        setBackgroundResource(R.drawable.solid_light);
        // Starts in marquee mode, so isMarqueeTitle returns true right after construction.
        setMarqueeTitle(true);
    }
    
    public void setTheme(AppThemes.TitleBarTheme theme) {
        mTheme = theme;
        onThemeChanged();
    }
    
    public AppThemes.TitleBarTheme getTheme() {
        // The first call caches the current title bar theme, so later calls return that same
        // object until setTheme replaces it.
        if (mTheme == null) {
            mTheme = SupportActivity.getCurrentThemes().titleBar;
        }
        return mTheme;
    }
    
    /**
     * Theme values override the defaults set in init; for example, the orange title colour is
     * replaced by titleTextColor.
     */
    protected void onThemeChanged() {
        ViewHelper.setBackground(this, getTheme().backgroundResId, getTheme().backgroundDrawable);
        if (actionBar != null) {
            actionBar.setTheme(getTheme().actionBarTheme);
        }
        if (tvTitle != null) {
            tvTitle.setTextSize(getTheme().titleTextSize);
            tvTitle.setTypeface(getTheme().titleTextTypeface);
            tvTitle.setTextColor(getTheme().titleTextColor);
        }
    }
    
    /**
     * Get UpView
     */
    public ImageView getUpView() {
        return ivUp;
    }
    
    /**
     * Get IconView
     */
    public ImageView getIconView() {
        return ivIcon;
    }
    
    /**
     * Get HomeView
     */
    public LinearLayout getHomeView() {
        return lHome;
    }

    /**
     * Get title TextView
     */
    public TextView getTitleView() {
        return tvTitle;
    }

    public DropdownTextView getSubTitleView() {
        return mSubTitle;
    }
    
    /**
     * Get default action bar on right side.
     */
    public MenuBar getActionBar() {
        return actionBar;
    }

    /**
     * Get CustomView be show on middle
     */
    public LinearLayout getCustomView() {
        return lCustom;
    }

    public boolean isMarqueeTitle() {
        // Both conditions are needed: setTitleMarquee always enables focusable-in-touch-mode, so
        // after setMarqueeTitle(false) only the END ellipsize makes this false.
        return tvTitle.getEllipsize() == TextUtils.TruncateAt.MARQUEE && tvTitle.isFocusableInTouchMode();
    }
    
    /**
     * Shared by lHome, ivUp and ivIcon. Field initializers run before the constructor body, so it
     * is set when init attaches it. The view's context must be an Activity, or the cast in onClick
     * throws ClassCastException.
     */
    private OnClickListener privateOnIconClickListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.ECLAIR)
        @Override
        public void onClick(View v) {
            ((Activity)getContext()).onBackPressed();
        }
    };
    
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The app label is written again once inflation ends, so any title text set before this
        // point is replaced.
        tvTitle.setText(getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()));
    }
    
    /**
     * Focusable-in-touch-mode is set every time because a TextView scrolls a marquee only when it
     * is focused or selected.
     */
    public void setTitleMarquee(TextUtils.TruncateAt where, int repeatLimit, boolean singleLine) {
        if (tvTitle != null)
        {
            tvTitle.setSingleLine(singleLine);
            tvTitle.setEllipsize(where);
            tvTitle.setMarqueeRepeatLimit(repeatLimit);
            tvTitle.setFocusableInTouchMode(true);
        }
    }
    
    /**
     * Enable title marquee
     * @param marquee If true, enable marquee text; otherwise ellipsize at the end.
     */
    public void setMarqueeTitle(boolean marquee) {
        if (marquee) {
            // -1 makes the marquee repeat without limit. The END branch passes it too, but it has
            // no effect without MARQUEE ellipsizing.
            setTitleMarquee(TextUtils.TruncateAt.MARQUEE, -1, true);
        }else {
            setTitleMarquee(TextUtils.TruncateAt.END, -1, true);
        }
    }
    
    @Override
    public void setOrientation(int orientation) {
        // Ignores the argument: every orientation request, including the VERTICAL one in init,
        // becomes HORIZONTAL.
        super.setOrientation(HORIZONTAL);
    }
    
}
