/*
 * Sends playback events to the app tracker of GoogleAnalyticsUtils: one when playback starts and
 * one when it completes, the two differing only in their last string.
 */
package com.lanvilor.analytics;

import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;

/**
 * Counts media playback in analytics.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    public static void trackPlaybackStarted() {
        GoogleAnalyticsUtils.getInstance().sendEvent(GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
                "Event", "Playback", "Started");
    }

    public static void trackCompletion() {
        GoogleAnalyticsUtils.getInstance().sendEvent(GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
                "Event", "Playback", "Completed");
    }
}
