/*
 * A refresh icon that spins in place while device discovery is running. The spin starts after
 * inflation and starts again when a start-discovery broadcast arrives. It stops on stop-discovery,
 * on detach, or when the view is hidden. The receiver is only registered while the view is
 * attached, and not in layout previews.
 */
package com.lanvilor.share.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.Objects;

public class RefreshDevicesView extends AppCompatImageView {
    public static final int DEFAULT_STATE = android.view.View.VISIBLE;

    private RefreshReceiver receiver = new RefreshReceiver();
    private RotateAnimation spinAnimation;

    public RefreshDevicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshDevicesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // One full turn around the view's centre every 1000 ms, repeating without end until the
        // animation is cleared.
        spinAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(1000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        // The icon begins spinning as soon as it is inflated, without waiting for a start
        // broadcast.
        startAnimation(spinAnimation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("START_DISCOVER_DEVICES");
            filter.addAction("STOP_DISCOVER_DEVICES");
            PackageUtils.getLocalBroadcastManager().registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The receiver is unregistered and the animation stopped, so a detached view neither
        // reacts to broadcasts nor keeps animating.
        PackageUtils.getLocalBroadcastManager().unregisterReceiver(receiver);
        clearAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing the view starts the spin again and any other visibility stops it. spinAnimation
        // is only created in onFinishInflate.
        if (visibility == VISIBLE) {
            startAnimation(spinAnimation);
        } else {
            clearAnimation();
        }
    }

    /**
     * Restarts the same spinAnimation instance. The receiver calls it on a start-discovery
     * broadcast.
     */
    static void startSpin(RefreshDevicesView layout) {
        layout.startAnimation(layout.spinAnimation);
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A broadcast with no action throws here rather than being ignored.
            Objects.requireNonNull(action);
            switch (action) {
                case "START_DISCOVER_DEVICES":
                    RefreshDevicesView.startSpin(RefreshDevicesView.this);
                    break;
                case "STOP_DISCOVER_DEVICES":
                    int state = DEFAULT_STATE;
                    clearAnimation();
                    break;
            }
        }
    }
}
