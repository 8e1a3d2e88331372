/*
 * Rotates only the drawn content of a TextView around its centre. The angle is kept in a private
 * field instead of the View's own transform.
 */
package com.elrilio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

public class RotateTextView extends TextView {

    public RotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateTextView(Context context) {
        super(context);
    }

    /**
     * Does not call super, so the view's bounds, layout and touch area stay unrotated and only
     * onDraw uses the angle. setRotate and getRotate read and write the same field.
     */
    @Override
    public void setRotation(float rotation) {
        mRotation = rotation;
        invalidate();
    }

    private float mRotation;

    @ViewDebug.ExportedProperty(category = "drawing")
    @Override
    public float getRotation() {
        return mRotation;
    }
    
   
    
    
    public void setRotate(float rotation) {
        mRotation = rotation;
        invalidate();
    }

    @ViewDebug.ExportedProperty(category = "drawing")
    public float getRotate() {
        return mRotation;
    }

    /*
     * @see android.widget.TextView#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas turns about the view's centre: a view 200 wide and 50 high pivots at (100,
        // 25). restore undoes the rotation after TextView has drawn.
        canvas.save();
        
        float centerY = getHeight()/(2f);
        float centerX = getWidth()/(2f);
       
        canvas.rotate(getRotation(),centerX,centerY);
        super.onDraw(canvas);
        canvas.restore();
    }
}
