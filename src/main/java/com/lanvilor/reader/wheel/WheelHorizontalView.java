/*
 * Measures one item to learn the item width. At each layout it drops its children and adds fresh
 * adapter views for the current item and its neighbours, each exactly itemWidth wide and full
 * height, shifted left by the drag offset. Only horizontal motion drives the base class's
 * gestures.
 */
package com.lanvilor.reader.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel whose items run from left to right, the current one in the middle. Items are as wide
 * as they measure; when all items are visible (setAllItemsVisible) as many as fit are shown,
 * otherwise only the current item and its neighbours.
 */
public class WheelHorizontalView extends AbstractWheel {
    private int itemWidth;

    public WheelHorizontalView(Context context) {
        this(context, null);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getItemSize() {
        return itemWidth;
    }

    @Override
    protected float getCenter() {
        return getWidth() / 2f;
    }

    @Override
    protected float axisDistance(float dx, float dy) {
        return dx;
    }

    @Override
    protected float axisPosition(MotionEvent e) {
        return e.getX();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        itemWidth = 0;
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            // The width comes from the current item's view, measured with no width limit and at
            // most the wheel's height.
            View probe = viewAdapter.getItem(currentItem, null, this);
            if (probe != null) {
                probe.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                itemWidth = probe.getMeasuredWidth();
            }
        }
        if (itemWidth <= 0) {
            // Falling back to the height, at least 1, keeps getItemSize positive so that gestures
            // and layout still work. A 48 px tall wheel whose probe gives no width gets 48 px
            // items.
            itemWidth = Math.max(1, height);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are rebuilt on every layout, and the adapter gets no cached view, so each
        // layout asks it for new views.
        removeAllViewsInLayout();
        if (viewAdapter == null || itemWidth <= 0) {
            return;
        }
        int width = r - l;
        int height = b - t;
        // A 600 px wide wheel with 100 px items shows 600 / 200 + 1 = 4 items on each side, enough
        // to cover the width plus one item partly dragged in; otherwise it shows one item on each
        // side.
        int side = allItemsVisible ? width / (2 * itemWidth) + 1 : 1;
        for (int index = currentItem - side; index <= currentItem + side; index++) {
            if (!isValidItemIndex(index)) {
                continue;
            }
            View item = viewAdapter.getItem(index, null, this);
            if (item == null) {
                continue;
            }
            item.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // With width 600, itemWidth 100, index = currentItem + 1 and offset 30, the left edge
            // is 300 - 50 + 100 - 30 = 320.
            int left = Math.round(width / 2f - itemWidth / 2f + (index - currentItem) * itemWidth - scrollingOffset);
            addViewInLayout(item, -1, generateDefaultLayoutParams(), true);
            item.layout(left, 0, left + itemWidth, height);
            // Only the current item is marked selected, so its view can draw a selected state.
            item.setSelected(index == currentItem);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}
