/*
 * Image button that, after a long press, keeps a runnable re-posting itself every 500 ms while the
 * button stays pressed. Each tick reads the clock and schedules the next one. Touch release, or
 * release of the center or enter key, removes the runnable and clears the recorded press start.
 */
package com.lanvilor.core;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class RepeatingImageButton extends ImageButton {
    private long pressStartTime;
    private int repeatCount;
    private Runnable repeater;

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final RepeatingImageButton button = this;
        repeater = new Runnable() {
            @Override
            public void run() {
                SystemClock.elapsedRealtime();

                // The loop also ends by itself once the button is no longer pressed, even if no
                // release event removed it.
                if (button.isPressed()) {
                    button.postDelayed(this, 500L);
                }
            }
        };

        // Focusable so center and enter key events reach it, and long-clickable so
        // performLongClick fires and starts the loop.
        setFocusable(true);
        setLongClickable(true);
    }

    @Override
    public boolean performLongClick() {
        pressStartTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        // The first tick runs on the UI thread as soon as possible. Returning true marks the long
        // click as consumed.
        post(repeater);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_UP removes the runnable here. A cancelled gesture leaves the loop to end
        // through the isPressed check.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // remove the repeater
            removeCallbacks(repeater);
            if (pressStartTime != 0) {
                SystemClock.elapsedRealtime();
                pressStartTime = 0;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rc = false;
        switch (keyCode) {
            // Center and enter always report the key as handled, whatever the superclass returns.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                super.onKeyDown(keyCode, event);
                rc = true;
                break;
            default:
                rc = super.onKeyDown(keyCode, event);
                break;
        }
        return rc;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only center and enter stop the loop; every key still reaches the superclass.
        switch (keyCode) {
            // remove the repeater
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                removeCallbacks(repeater);
                if (pressStartTime != 0) {
                    SystemClock.elapsedRealtime();
                    pressStartTime = 0;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
