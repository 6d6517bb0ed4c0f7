// Stand-in for the MuPDF viewer's com.artifex.mupdf.viewer.ReaderView, written from its callers:
// a plain paging view that shows the adapter's view for the current page, fills itself with it,
// turns pages on a fling and reports taps. No zoom and no smooth scrolling.
package com.artifex.mupdf.viewer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Shows one page at a time: showCurrent gets the adapter's view for current, offering the old view
 * for reuse, and swaps children only when a different view comes back; onMeasure and onLayout
 * stretch that view over the whole view, and the first layout after setAdapter builds it. A fling
 * steps one page against the sign of the velocity on the chosen axis, and steps past either end
 * are dropped. A confirmed tap calls onTapMainDocArea, and each page change calls onMoveToChild.
 */
public class ReaderView extends ViewGroup {

    public enum ScrollingType {
        HORIZONTAL, VERTICAL
    }

    private Adapter adapter;
    private int current;
    private View currentView;
    private ScrollingType scrollingType = ScrollingType.HORIZONTAL;
    private boolean linksEnabled;
    private final GestureDetector gestureDetector;

    public ReaderView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTapMainDocArea();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float velocity = scrollingType == ScrollingType.HORIZONTAL ? velocityX : velocityY;
                if (velocity < 0) {
                    setDisplayedViewIndex(current + 1);
                } else if (velocity > 0) {
                    setDisplayedViewIndex(current - 1);
                }
                return true;
            }
        });
    }

    /**
     * Settles a child: lays it out again over the whole view.
     */
    public static void settleChild(ReaderView readerView, View view) {
        readerView.onSettle(view);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        current = 0;
        removeAllViewsInLayout();
        currentView = null;
        requestLayout();
    }

    public void setScrollingType(ScrollingType type) {
        scrollingType = type;
    }

    public void setLinksEnabled(boolean enabled) {
        linksEnabled = enabled;
    }

    public int getDisplayedViewIndex() {
        return current;
    }

    /**
     * Out-of-range indexes are ignored.
     */
    public void setDisplayedViewIndex(int index) {
        if (adapter == null || index < 0 || index >= adapter.getCount()) {
            return;
        }
        boolean changed = index != current || currentView == null;
        current = index;
        if (changed) {
            showCurrent();
            onMoveToChild(index);
        }
    }

    public void resetupChildren() {
        showCurrent();
    }

    public void refresh() {
        showCurrent();
    }

    private void showCurrent() {
        if (adapter == null || current >= adapter.getCount()) {
            return;
        }
        View old = currentView;
        currentView = adapter.getView(current, old, this);
        if (currentView != old) {
            removeAllViewsInLayout();
            addViewInLayout(currentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        requestLayout();
        invalidate();
    }

    protected void onMoveToChild(int index) {
    }

    protected void onTapMainDocArea() {
    }

    protected void onSettle(View view) {
        view.layout(0, 0, getWidth(), getHeight());
        view.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (currentView != null) {
            currentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (currentView == null && adapter != null && adapter.getCount() > 0) {
            showCurrent();
        }
        if (currentView != null) {
            currentView.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
