/*
 * A plain View whose measured size is bounded by optional minimum and maximum width and height
 * read from SizedViewAttrs. onMeasure narrows the parent's specs with clampSpec before the normal
 * measuring runs. A spec below the minimum is raised to an exact size, and one above the maximum
 * is capped.
 */
package com.lanvilor.views.placeholders;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.lanvilor.app.R;

public class SizedView extends View {

    protected int minHeight;
    protected int maxHeight;
    protected int minWidth;
    protected int maxWidth;

    /**
     * Refilled on each onMeasure from the limits; this class only writes them, and being protected
     * they can be read by subclasses.
     */
    protected int minHeightSpec;
    protected int maxHeightSpec;
    protected int minWidthSpec;
    protected int maxWidthSpec;

    public SizedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SizedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SizedViewAttrs);
            // Unset attributes default to -1, which each check below treats as no limit.
            minHeight = attributes.getDimensionPixelSize(R.styleable.SizedViewAttrs_minHeight, -1);
            maxHeight = attributes.getDimensionPixelSize(R.styleable.SizedViewAttrs_maxHeight, -1);
            minWidth = attributes.getDimensionPixelSize(R.styleable.SizedViewAttrs_minWidth, -1);
            maxWidth = attributes.getDimensionPixelSize(R.styleable.SizedViewAttrs_maxWidth, -1);
            attributes.recycle();
        }
    }

    /**
     * The setters only store the value, which takes effect at the next measure pass.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A limit of -1 means the incoming spec is used unchanged
        minHeightSpec = minHeight > -1
                ? MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.EXACTLY) : heightMeasureSpec;
        maxHeightSpec = maxHeight > -1
                ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;

        minWidthSpec = minWidth > -1
                ? MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY) : widthMeasureSpec;
        maxWidthSpec = maxWidth > -1
                ? MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST) : widthMeasureSpec;

        // Width and height are clamped separately, each against its own pair of limits.
        widthMeasureSpec = clampSpec(widthMeasureSpec, minWidth, maxWidth);
        heightMeasureSpec = clampSpec(heightMeasureSpec, minHeight, maxHeight);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static int clampSpec(int spec, int min, int max) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        // With no bound from the parent, only the maximum applies, as AT_MOST max; the minimum is
        // ignored in this case.
        if (mode == MeasureSpec.UNSPECIFIED) {
            return max > -1 ? MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST) : spec;
        }
        // Example: EXACTLY 50 with min 100 becomes EXACTLY 100, and AT_MOST 300 with max 200
        // becomes AT_MOST 200, keeping its mode.
        if (min > -1 && size < min) {
            size = min;
            mode = MeasureSpec.EXACTLY;
        }
        // The cap runs after the raise, so when min exceeds max the maximum wins: size 50, min
        // 300, max 200 ends as EXACTLY 200.
        if (max > -1 && size > max) {
            size = max;
        }
        return MeasureSpec.makeMeasureSpec(size, mode);
    }
}
