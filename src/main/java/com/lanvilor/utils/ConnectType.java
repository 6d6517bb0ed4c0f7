/*
 * Reduces network state to four levels, working either from a NetworkInfo type code or from
 * NetworkCapabilities.
 */
package com.lanvilor.utils;

import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

public enum ConnectType {
    UNKNOWN,
    NONE,
    LIMITED,
    FULL;

    public static ConnectType from(NetworkInfo networkInfo) {
        int type = networkInfo.getType();
        // Type -1 gives NONE, 0 or 17 gives LIMITED, 1 or 9 gives FULL, and any other code gives
        // UNKNOWN.
        return type != -1 ? (type == 0 || type == 17) ? LIMITED : (type == 1 || type == 9) ? FULL : UNKNOWN : NONE;
    }

    public static ConnectType from(NetworkCapabilities networkCapabilities) {
        // Without capability 12 the result is NONE whatever the transport. When several transports
        // are present, 1 or 3 wins over 0 or 4.
        if (networkCapabilities.hasCapability(12)) {
            return (networkCapabilities.hasTransport(1) || networkCapabilities.hasTransport(3)) ? FULL : (networkCapabilities.hasTransport(0) || networkCapabilities.hasTransport(4)) ? LIMITED : UNKNOWN;
        }
        return NONE;
    }
}
