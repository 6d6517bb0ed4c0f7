/*
 * Extends the sliding-up panel layout so a press landing above the drag view acts on the panel
 * instead of reaching its contents. Above the drag view, an expanded panel is collapsed and the
 * press consumed, while a collapsed panel refuses the press. Any other event, or such a press in
 * another panel state, goes through the base layout's usual dispatch. setDragView stores the view
 * that dispatchTouchEvent measures on each event.
 */
package com.lanvilor.views.suggestions;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SlidingPanel extends SlidingUpPanelLayout {

    /**
     * Same view given to the base class as its drag handle, read on every event for its visible
     * top.
     */
    private View dragView;

    public SlidingPanel(Context context) {
        super(context);
    }

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every touch needs a drag view, so setDragView must have run before the first event arrives, or
     * getGlobalVisibleRect has nothing to measure.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = false;
        Rect dragViewRect = new Rect();
        dragView.getGlobalVisibleRect(dragViewRect);
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_DOWN: {
                // A touch above the drag view collapses an expanded panel and is consumed
                if (dragViewRect.top > event.getRawY()) {
                    switch (getPanelState()) {
                        case EXPANDED:
                            setPanelState(PanelState.COLLAPSED);
                            return true;

                        case COLLAPSED:
                            return false;
                    }
                    break;
                }
                System.currentTimeMillis();
                break;
            }

            case MotionEvent.ACTION_UP:
                System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_MOVE:
                break;
        }

        if (!result) {
            result = super.dispatchTouchEvent(event);
        }

        return result;
    }

    @Override
    public final void setDragView(View dragView) {
        super.setDragView(dragView);
        this.dragView = dragView;
    }
}
