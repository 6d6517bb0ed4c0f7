package com.lanvilor.sdk.client;

import com.lanvilor.utils.ConnectivityMonitor;

/**
 * Whether the app may reach the network now.
 */
public final class SdkClientState {

    private SdkClientState() {
    }

    /**
     * A network is connected and no block is on.
     */
    public static boolean isAvailable(boolean waitForState) {
        return !ConnectionHelper.isConnectionBlocked() && ConnectivityMonitor.isConnected();
    }

    /**
     * Available, and the download setting allows the connection in use (Wi-Fi only waits for
     * Wi-Fi).
     */
    public static boolean isAllowed(boolean waitForState) {
        return isAvailable(waitForState) && !android.support.customtabs.MergedHelpers.isWaitingForWifi();
    }
}
