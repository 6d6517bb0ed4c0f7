package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A stand-in for the Google Analytics v4 (not served) tracker: keeps the parameters set on it and
 * writes each hit, merged with them, to the debug log instead of sending it.
 */
public class Tracker {
    private final Map<String, String> params = new HashMap<>();
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        synchronized (params) {
            params.put(key, value);
        }
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> merged;
        synchronized (params) {
            merged = new HashMap<>(params);
        }
        merged.putAll(hit);
        Log.d("GAv4", "hit (not sent): " + merged);
    }
}
