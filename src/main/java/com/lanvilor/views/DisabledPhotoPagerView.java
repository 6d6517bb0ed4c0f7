/*
 * PhotoViewPager whose swiping can be switched off through the public pagingEnabled flag; while it
 * is false, both touch handlers return false without passing the event to the superclass.
 */
package com.lanvilor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

@Deprecated
public class DisabledPhotoPagerView extends PhotoViewPager {

    public boolean pagingEnabled = true;

    public DisabledPhotoPagerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
