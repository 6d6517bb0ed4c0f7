/*
 * Turns local authentication broadcasts into overridable hooks for fragments. While the fragment
 * is attached, a success broadcast calls onAuthSuccess and a failure broadcast calls onAuthFailed,
 * both delivered on the main thread by LocalBroadcastManager. Subclasses override only the hooks
 * they need, because the defaults do nothing.
 */
package app.preview;

import android.content.BroadcastReceiver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;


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
        // Each receiver listens for one action, and both stay registered until onDetach.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(successReceiver, new IntentFilter("AUTHENTICATION_SUCCESSES"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(failureReceiver, new IntentFilter("AUTHENTICATION_FAILED"));
    }

    @Override
    public void onDetach() {
        // Unregistering before super.onDetach keeps getActivity non-null for the
        // LocalBroadcastManager lookup, and it stops either hook from firing once the fragment has
        // left its activity.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(successReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(failureReceiver);
        super.onDetach();
    }

    protected void onAuthFailed() {
    }

    protected void onAuthSuccess() {
    }
}
