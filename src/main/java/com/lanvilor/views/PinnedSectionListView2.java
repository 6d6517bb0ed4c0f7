/*
 * Draws a copy of the current section header over the top of the list while it scrolls. Each
 * scroll event reaches an internal listener, which forwards it to the caller's listener and then
 * calls updatePinned. updatePinned finds the nearest pinned row at or above the first visible row,
 * lays out its view by hand and works out how far the next header pushes it up. dispatchDraw then
 * paints the result over the children. Nothing is pinned unless the adapter, or the one wrapped in
 * a HeaderViewListAdapter, implements PinnedSectionAdapter.
 */
package com.lanvilor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List that keeps the header of the section at the top of the list in view while its rows scroll
 * under it; the next header pushes it up. Headers are the rows whose view type the adapter reports
 * as pinned.
 */
public class PinnedSectionListView2 extends ListView {

    /** Adapters whose headers are pinned. */
    public interface PinnedSectionAdapter {
        /**
         * Takes a view type rather than a position, so every row of a pinned type counts as a
         * section header.
         */
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener delegate;
    private View pinnedView;
    /**
     * Adapter position of the header held in pinnedView, or -1 when nothing is pinned;
     * updatePinned rebuilds the view only when the header position differs from this.
     */
    private int pinnedPosition = -1;
    /**
     * Zero or negative pixel shift of the pinned view, negative while the next header overlaps it.
     */
    private int pinnedOffset;
    private boolean shadowVisible = true;
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x40000000, 0x00000000});
    private final int shadowHeight;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegate != null) {
                delegate.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegate != null) {
                delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinned(firstVisibleItem);
        }
    };

    public PinnedSectionListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowHeight = (int) (4 * getResources().getDisplayMetrics().density);
        super.setOnScrollListener(scrollListener);
    }

    /**
     * Keeps the internal listener in place: the caller's listener becomes the delegate that the
     * internal one forwards to.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        delegate = listener;
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    /** Recomputes the pinned header, e.g. after the data changed. */
    public static void refreshPinnedSection(PinnedSectionListView2 view) {
        // Resetting the position makes updatePinned fetch the header view from the adapter again
        // even when the header row is unchanged. Dropping the view stops the stale one from being
        // handed back as convertView.
        view.pinnedPosition = -1;
        view.pinnedView = null;
        view.updatePinned(view.getFirstVisiblePosition());
        view.invalidate();
    }

    private PinnedSectionAdapter pinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionAdapter ? (PinnedSectionAdapter) adapter : null;
    }

    private boolean isPinned(int position) {
        ListAdapter adapter = getAdapter();
        PinnedSectionAdapter pinned = pinnedAdapter();
        return pinned != null && position >= 0 && position < adapter.getCount()
                && pinned.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinned(int firstVisible) {
        ListAdapter adapter = getAdapter();
        // With no children nothing is laid out yet, and getChildAt(0) below would be null.
        if (adapter == null || pinnedAdapter() == null || getChildCount() == 0) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        // Walks back to the nearest pinned position; e.g. with headers at 0 and 6 and row 3 first
        // visible, header 0 is pinned.
        int header = firstVisible;
        while (header >= 0 && !isPinned(header)) {
            header--;
        }
        // No header above, or the header row itself is fully in place: nothing to pin.
        if (header < 0 || (header == firstVisible && getChildAt(0).getTop() >= getPaddingTop())) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
            return;
        }
        if (header != pinnedPosition) {
            // The old pinned view is offered for reuse. This view is never added as a child, so it
            // has to be measured and laid out here before it can be drawn.
            View view = adapter.getView(header, pinnedView, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int heightSpec = params != null && params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            pinnedView = view;
            pinnedPosition = header;
        }
        // The next header, when visible, pushes the pinned one up.
        pinnedOffset = 0;
        int last = firstVisible + getChildCount() - 1;
        // Only the first pinned row below the first visible one can overlap, so the scan stops
        // there; its child index is the position minus firstVisible.
        for (int position = firstVisible + 1; position <= last; position++) {
            if (isPinned(position)) {
                View next = getChildAt(position - firstVisible);
                int bottom = getPaddingTop() + pinnedView.getHeight();
                if (next.getTop() < bottom) {
                    // E.g. a pinned height of 48, top padding 0 and a next header top of 30 give
                    // an offset of -18, so the pinned view is drawn 18 px higher.
                    pinnedOffset = next.getTop() - bottom;
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            int save = canvas.save();
            // The pinned view was laid out at 0,0, so the canvas is moved to the padded top left
            // and then shifted by the push offset.
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            pinnedView.draw(canvas);
            if (shadowVisible) {
                shadow.setBounds(0, pinnedView.getHeight(), pinnedView.getWidth(),
                        pinnedView.getHeight() + shadowHeight);
                shadow.draw(canvas);
            }
            canvas.restoreToCount(save);
        }
    }
}
