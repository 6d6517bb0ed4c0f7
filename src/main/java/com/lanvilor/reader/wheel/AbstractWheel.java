/*
 * Turns touch gestures into a current item index plus a pixel offset that subclasses use when
 * laying items out. A GestureDetector feeds drags into scrollBy, which accumulates scrollingOffset
 * and moves currentItem by whole items. Flings and the end of a touch go through setCurrentItem,
 * which clamps the index and resets the offset. Changing listeners hear each index change caused
 * by drags and flings, and clicking listeners hear taps that land on a valid item. Adapter data
 * changes only request a new layout.
 */
package com.lanvilor.reader.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lanvilor.reader.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A wheel of items, one of which is current. Dragging moves the items; once an item crosses the
 * centre it becomes current. A fling moves several items, and a tap reports the tapped item to the
 * clicking listeners. Subclasses lay the items out along their axis.
 */
public abstract class AbstractWheel extends ViewGroup {
    protected WheelViewAdapter viewAdapter;
    protected int currentItem;
    protected boolean allItemsVisible;
    /**
     * Drag distance from the current item's resting place, in pixels along the wheel's axis.
     */
    protected float scrollingOffset;
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<>();
    private final List<OnWheelClickedListener> clickingListeners = new LinkedList<>();
    private final GestureDetector gestureDetector;

    /**
     * Any change or invalidation of the adapter's data only schedules a new layout, and that
     * layout asks the adapter for the item views again.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes onTouchEvent report the down event as handled, so the view
                // keeps receiving the rest of the gesture that scroll, fling and tap detection
                // need.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
                // The detector gives the previous position minus the current one. Dragging toward
                // smaller coordinates therefore grows scrollingOffset and moves toward later
                // items.
                scrollBy(axisDistance(distanceX, distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
                int itemSize = getItemSize();
                if (itemSize > 0) {
                    // A fling at -3000 px/s along the axis with 100 px items moves round(3000 /
                    // 400) = 8 items forward. A positive velocity moves backward, and
                    // setCurrentItem clamps the result to the items.
                    int items = Math.round(-axisDistance(velocityX, velocityY) / (itemSize * 4f));
                    setCurrentItem(currentItem + items, true, true);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int itemSize = getItemSize();
                if (itemSize > 0) {
                    // Maps the tap to an item slot, measured from the centre and corrected by the
                    // drag offset. With a 600 px wide wheel (centre 300), 100 px items, offset 0
                    // and a tap at 460, round(1.6) = 2, so the tapped item is currentItem + 2.
                    int index = currentItem + Math.round((axisPosition(e) - getCenter() + scrollingOffset) / itemSize);
                    if (isValidItemIndex(index)) {
                        notifyClickListenersAboutClick(index);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Size of one item along the wheel's axis, in pixels.
     */
    protected abstract int getItemSize();

    /**
     * Centre of the wheel along its axis, in pixels.
     */
    protected abstract float getCenter();

    protected abstract float axisDistance(float dx, float dy);

    protected abstract float axisPosition(MotionEvent e);

    public void setViewAdapter(WheelViewAdapter adapter) {
        // Unhooks the observer from the old adapter so that its changes no longer re-lay out this
        // wheel.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        requestLayout();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getItemsCount() {
        // With no adapter the count is 0, which makes every index invalid and turns setCurrentItem
        // into a no-op.
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    protected boolean isValidItemIndex(int index) {
        return index >= 0 && index < getItemsCount();
    }

    public void setAllItemsVisible(boolean visible) {
        allItemsVisible = visible;
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index current, clamped to the items; changing listeners hear of it only when notify
     * is true. The move is not animated.
     */
    public void setCurrentItem(int index, boolean animated, boolean notify) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // With 10 items, index 12 becomes 9 and index -3 becomes 0. The offset is reset even when
        // the index does not change, so a partial drag snaps back.
        index = Math.max(0, Math.min(count - 1, index));
        scrollingOffset = 0;
        // Listeners hear only real changes; asking for the current index again sends no callback.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            if (notify) {
                notifyChangingListeners(old, currentItem);
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * Ends a drag in progress and puts the current item back in its place.
     */
    public void stopScrolling() {
        scrollingOffset = 0;
        requestLayout();
    }

    private void scrollBy(float distance) {
        int itemSize = getItemSize();
        if (itemSize <= 0) {
            return;
        }
        scrollingOffset += distance;
        // The cast truncates toward zero, so the item changes only after a full item's width. With
        // 100 px items, an offset of 80 plus a distance of 50 gives 130: one step, currentItem +
        // 1, and 30 left over.
        int steps = (int) (scrollingOffset / itemSize);
        if (steps != 0) {
            int target = Math.max(0, Math.min(getItemsCount() - 1, currentItem + steps));
            int moved = target - currentItem;
            // Only the items actually moved are taken off the offset, which can be fewer than the
            // steps at either end. Dragging past the last item moves 0, so the whole offset stays.
            scrollingOffset -= moved * itemSize;
            if (moved != 0) {
                int old = currentItem;
                currentItem = target;
                notifyChangingListeners(old, currentItem);
            }
            // Once a drag crosses a whole item at the first or last item, the offset is limited to
            // half an item either way. With 100 px items, an offset of 130 at the last item
            // becomes 50.
            if (target == 0 || target == getItemsCount() - 1) {
                scrollingOffset = Math.max(-itemSize / 2f, Math.min(itemSize / 2f, scrollingOffset));
            }
        }
        requestLayout();
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : clickingListeners) {
            listener.onItemClicked(this, item);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Settles on the item nearest the centre.
            int itemSize = getItemSize();
            // On release or cancel, an offset past half an item moves one item in its direction;
            // otherwise the wheel snaps back. With 100 px items, 60 goes to the next item and 40
            // stays.
            if (itemSize > 0 && Math.abs(scrollingOffset) > itemSize / 2f) {
                setCurrentItem(currentItem + (scrollingOffset > 0 ? 1 : -1), true, true);
            } else {
                stopScrolling();
            }
        }
        // The view's own touch handling runs only when the gesture detector did not consume the
        // event.
        return handled || super.onTouchEvent(event);
    }
}
