/*
 * Singleton listener that asks ConnectivityMonitor for a connection check, using the longer 1000
 * ms debounce, each time the system reports the default network as active.
 */
package com.lanvilor.utils;

import android.net.ConnectivityManager;

public final class DefaultNetworkListener implements ConnectivityManager.OnNetworkActiveListener {

    public static final DefaultNetworkListener INSTANCE = new DefaultNetworkListener();

    private DefaultNetworkListener() {
    }

    @Override
    public final void onNetworkActive() {
        ConnectivityMonitor.updateConnectedState(false);
    }
}
