/*
 * A runnable that enlarges a view's tappable area by installing a TouchDelegate on the given
 * parent view.
 */
package com.lanvilor.utils;

import android.view.TouchDelegate;
import android.view.View;

public final class TouchAreaExpander implements Runnable {

    public final View view;
    public final int top;
    public final int left;
    public final int right;
    public final int bottom;
    public final View parent;

    @Override
    public final void run() {
        View target = this.view;
        int top = this.top;
        int left = this.left;
        int right = this.right;
        int bottom = this.bottom;
        View viewParent = this.parent;
        android.graphics.Rect rect = new android.graphics.Rect();
        // getHitRect gives the view's bounds in its parent's coordinates, and each margin moves
        // one edge outward. For example, a 40x40 rect at (10,10) with all four margins set to 8
        // becomes (2,2)-(58,58).
        target.getHitRect(rect);
        rect.top -= top;
        rect.left -= left;
        rect.right += right;
        rect.bottom += bottom;
        TouchDelegate touchDelegate = new TouchDelegate(rect, target);
        // A view holds a single TouchDelegate, so this replaces any delegate set on the parent
        // before.
        viewParent.setTouchDelegate(touchDelegate);
    }

    public TouchAreaExpander(View view, int top, int left, int right, int bottom, View parent) {
        this.view = view;
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.parent = parent;
    }
}
