/*
 * ThumbnailView that keeps the width from normal measurement and sets the height to 1.44 times
 * that width, giving portrait grid cells.
 */
package com.lanvilor.views;

import android.content.Context;
import android.util.AttributeSet;

public class GridItemImage extends ThumbnailView {

    public GridItemImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridItemImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 200 px width gives 288 px of height; fractions are truncated by the int cast,
        // and the parent's height spec is ignored.
        final float height = getMeasuredWidth() * 1.44f;
        setMeasuredDimension(getMeasuredWidth(), (int) height);
    }
}
