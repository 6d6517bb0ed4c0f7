/*
 * A RecyclerView that never intercepts its children's touches and declines any gesture whose down
 * event lands on empty space. Such touches are left for the views behind it or its parent.
 */
package com.lanvilor.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class TouchedRecyclerView extends RecyclerView {

    public TouchedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return false;
    }

    // Gestures are only handled when they start on a child view
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && findChildViewUnder(ev.getX(), ev.getY()) == null) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Mirrors the dispatch check, so a down event on empty space returns false even when this
        // method is called directly.
        return (ev.getActionMasked() != MotionEvent.ACTION_DOWN
                || findChildViewUnder(ev.getX(), ev.getY()) != null) && super.onTouchEvent(ev);
    }
}
