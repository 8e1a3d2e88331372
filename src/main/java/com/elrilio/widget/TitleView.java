/*
 * Draws a title and an optional subtitle as two stacked lines, each with its own Paint, and places
 * them inside the padded area using a Gravity value. Each setter stores its value and calls
 * invalidate, so the next onDraw uses it.
 */
package com.elrilio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

public class TitleView extends View implements ViewTreeObserver.OnPreDrawListener {

    private Paint mPaintTitle = new Paint();
    private Paint mPaintSubTitle = new Paint();

    private int mGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    private CharSequence mText = "";
    private CharSequence mSubText = "";

    public TitleView(Context context) {
        super(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The block height is the title's line spacing, plus the subtitle's only when the subtitle is
     * not empty. Gravity.apply places each line using its own measured width and the shared
     * height, so both lines get the same top. The title baseline is top minus ascent (ascent is
     * negative), and the subtitle is one title line lower. E.g. spacing 20 and 16 in a 100px box
     * with CENTER_VERTICAL gives h=36 and top=32.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String title = mText.toString(), sub = mSubText.toString();
        int h = (int) (mPaintTitle.getFontSpacing() + (sub.length() > 0 ? mPaintSubTitle.getFontSpacing() : 0));
        Rect box = new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()), r = new Rect();
        Gravity.apply(mGravity, (int) mPaintTitle.measureText(title), h, box, r);
        canvas.drawText(title, r.left, r.top - mPaintTitle.ascent(), mPaintTitle);
        Gravity.apply(mGravity, (int) mPaintSubTitle.measureText(sub), h, box, r);
        canvas.drawText(sub, r.left, r.top + mPaintTitle.getFontSpacing() - mPaintSubTitle.ascent(), mPaintSubTitle);
    }


    public final int getGravity() {
        return mGravity;
    }

    public final void setGravity(int gravity) {
        this.mGravity = gravity;
        invalidate();
    }

    public void setText(CharSequence text) {
        this.mText = text;
        invalidate();
    }

    public void setText(int resid) {
        setText(this.getResources().getText(resid));
    }

    public CharSequence getText() {
        return mText;
    }

    public void setSubText(CharSequence text) {
        this.mSubText = text;
        invalidate();
    }

    public void setSubText(int resid) {
        setSubText(this.getResources().getText(resid));
    }

    public CharSequence getSubText() {
        return mSubText;
    }

    /**
     * Returning true lets the pending draw go ahead.
     */
    @Override
    public boolean onPreDraw() {
        return true;
    }

}
