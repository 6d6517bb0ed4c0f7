package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the Google IMA SDK (ads are not served in this build). Written from the app's calls only;
 * it carries the loaded ads manager.
 */
public final class AdsManagerLoadedEvent {
    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
