/*
 * FrameLayout that caps its measured width and height at the sizes given by the boundedWidth and
 * boundedHeight attributes. A dimension whose attribute is absent or zero is left free.
 */
package com.lanvilor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lanvilor.app.R;

public class BoundedLayout extends FrameLayout {

    private int boundedWidth = 0;
    private int boundedHeight = 0;

    public BoundedLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public BoundedLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    protected void readAttributes(final AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BoundedLayout);

        boundedWidth = a.getDimensionPixelSize(R.styleable.BoundedLayout_boundedWidth, 0);
        boundedHeight = a.getDimensionPixelSize(R.styleable.BoundedLayout_boundedHeight, 0);

        // A TypedArray must be recycled once its values are read.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec size is lowered and the mode is kept. Example: a 300px bound turns AT_MOST
        // 500 into AT_MOST 300, while an offered 200 stays as it is. An UNSPECIFIED spec whose
        // size is 0 fails the check and is not capped.
        int suggestWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (boundedWidth > 0 && boundedWidth < suggestWidth) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(boundedWidth, mode);
        }

        int suggestHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (boundedHeight > 0 && boundedHeight < suggestHeight) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(boundedHeight, mode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
