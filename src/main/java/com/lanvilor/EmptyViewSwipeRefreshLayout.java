/*
 * SwipeRefreshLayout that bases the start of a refresh on the list or grid held in its
 * items_container child. It also pads that container to center it when items_view_width is
 * positive. onFinishInflate must find the container before measuring or scroll checks happen.
 */
package com.lanvilor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvilor.app.R;

/**
 * This class is extended in order to support pull to refresh in case a ListView or GridView is used.
 */
public class EmptyViewSwipeRefreshLayout extends SwipeRefreshLayout {

    private FrameLayout itemsContainer;

    public EmptyViewSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // Returning true blocks the pull-to-refresh gesture. When the container is hidden or empty
        // the answer is false, so a pull always refreshes over the empty view.
        if (itemsContainer.getVisibility() == View.VISIBLE && itemsContainer.getChildCount() > 0) {
            View itemsView = itemsContainer.getChildAt(0);
            boolean canScroll;

            if (itemsView instanceof ListView) {
                ListView listView = (ListView) itemsView;
                // Direction -1 asks whether the list can still scroll towards its top.
                canScroll = listView.canScrollVertically(-1);
            } else if (itemsView instanceof GridView) {
                GridView gridView = (GridView) itemsView;
                canScroll = gridView.canScrollVertically(-1);
            } else {
                // Only the first child is checked, and it must be a ListView or GridView; any
                // other type throws.
                throw new IllegalArgumentException("Scroll check is not implemented for: " + itemsView);
            }
            return canScroll;
        } else {
            return false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the refresh listener so the detached layout no longer holds it.
        setOnRefreshListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // items_container must be among the inflated children, because canChildScrollUp and
        // onMeasure use it without a null check.
        itemsContainer = findViewById(R.id.items_container);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int itemsViewWidth = (int) getResources().getDimension(R.dimen.items_view_width);
        if (itemsViewWidth > 0 && getMeasuredWidth() > 0) {
            // Half of the spare width goes to each side. For example, a measured width of 1080 px
            // and an items_view_width of 720 px give 180 px of padding left and right. A dimension
            // of 0 leaves the padding unchanged.
            int centeringMargin = (getMeasuredWidth() - itemsViewWidth) / 2;
            itemsContainer.setPadding(centeringMargin, 0, centeringMargin, 0);
        }
    }
}
