/*
 * Header view that inflates grid_header_layout into itself in both constructors. Its other
 * overrides pass straight to RelativeLayout, except setVisibility, which forwards only a changed
 * value.
 */
package com.lanvilor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanvilor.app.R;

public class AdsTopGridView extends RelativeLayout {

    public AdsTopGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(getContext(), R.layout.grid_header_layout, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setVisibility(int visibility) {
        // Calling setVisibility with the current value never reaches the superclass.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
        }
    }

    public AdsTopGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RelativeLayout.inflate(getContext(), R.layout.grid_header_layout, this);
    }
}
