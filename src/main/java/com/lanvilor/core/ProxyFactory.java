package com.lanvilor.core;

import android.content.Context;

import com.lanvilor.utils.Log;

import java.io.IOException;

/**
 * Starts the media proxy for a service.
 */
public final class ProxyFactory {

    private ProxyFactory() {
    }

    /**
     * A started proxy, or null when no local port could be opened.
     */
    public static ProxyServer createProxy(Context context) {
        try {
            return new ProxyServer();
        } catch (IOException e) {
            Log.error("ProxyFactory", e);
            return null;
        }
    }
}
