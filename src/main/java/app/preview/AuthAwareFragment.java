package app.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.broadcast.LocalBroadcasts;

/**
 * Turns the authentication success and failure broadcasts into hook calls that subclasses
 * override.
 */
public class AuthAwareFragment extends LegacyMenuFragment {

    private final BroadcastReceiver successReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAuthSuccess();
        }
    };

    private final BroadcastReceiver failureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAuthFailed();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each receiver listens for one action, and both stay registered until y0.
        LocalBroadcasts.getInstance(F()).registerReceiver(successReceiver, new IntentFilter("AUTHENTICATION_SUCCESSES"));
        LocalBroadcasts.getInstance(F()).registerReceiver(failureReceiver, new IntentFilter("AUTHENTICATION_FAILED"));
    }

    @Override
    public void y0() {
        // Both receivers must be unregistered here, or the broadcaster keeps referencing them
        // after detach.
        LocalBroadcasts.getInstance(F()).unregisterReceiver(successReceiver);
        LocalBroadcasts.getInstance(F()).unregisterReceiver(failureReceiver);
        super.y0();
    }

    /**
     * No-op by default.
     */
    protected void onAuthFailed() {
    }

    protected void onAuthSuccess() {
    }
}
