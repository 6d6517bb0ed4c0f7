package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the Google IMA SDK (ads are not served in this build). Written from the app's calls only;
 * an ad event has a type.
 */
public final class AdEvent {

    public enum AdEventType {
        LOADED, STARTED, SKIPPED, CLICKED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, COMPLETED,
        ALL_ADS_COMPLETED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }
}
