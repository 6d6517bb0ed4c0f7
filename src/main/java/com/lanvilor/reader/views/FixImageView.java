/*
 * An ImageView that, once setStayHeight() has been called, stops recomputing its height and keeps
 * the last measured one.
 */
package com.lanvilor.reader.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

@Deprecated
public class FixImageView extends ImageView {

    /**
     * Set only by setStayHeight() and never cleared, so the height stays fixed for the rest of the
     * view's life.
     */
    protected boolean fixHeight = false;

    public FixImageView(Context context) {
        super(context);
    }

    public FixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If no height has been measured yet (getMeasuredHeight() is 0), the raw heightMeasureSpec
        // is used instead.
        if (fixHeight) {
            int height = getMeasuredHeight() > 0 ? getMeasuredHeight() : heightMeasureSpec;
            setMeasuredDimension(widthMeasureSpec, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setStayHeight() {
        fixHeight = true;
    }
}
