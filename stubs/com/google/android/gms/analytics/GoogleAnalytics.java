package com.google.android.gms.analytics;

import android.content.Context;

/**
 * A stand-in for Google Analytics v4 (play-services-analytics, not served): one instance per
 * process that hands out trackers. Nothing is sent to any server.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
