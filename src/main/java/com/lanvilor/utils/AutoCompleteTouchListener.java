/*
 * Touch listener bound to one AutoCompleteTextView that forwards every touch to
 * CommonUtils.onAutoCompleteTouch, which may clear a prefilled email once and never consumes the
 * event.
 */
package com.lanvilor.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public final class AutoCompleteTouchListener implements View.OnTouchListener {

    public final AutoCompleteTextView autoCompleteView;

    public AutoCompleteTouchListener(AutoCompleteTextView autoCompleteView) {
        this.autoCompleteView = autoCompleteView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return CommonUtils.onAutoCompleteTouch(autoCompleteView, view, event);
    }
}
