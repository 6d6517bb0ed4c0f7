/*
 * Tells whether the device's active network uses Wi-Fi or Ethernet, reading that network's
 * capabilities through the connectivity service obtained from AppContext.
 */
package com.lanvilor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * State of the device's network connection.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** Whether the active network goes over Wi-Fi (or Ethernet). */
    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getSystemServiceByName(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        Network network = manager.getActiveNetwork();
        // With no active network or no capabilities for it, the result is false, and a network
        // that is only cellular is false too.
        NetworkCapabilities capabilities = network != null ? manager.getNetworkCapabilities(network) : null;
        return capabilities != null
                && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }
}
