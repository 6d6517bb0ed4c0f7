package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

/**
 * Stand-in for the Google IMA SDK (ads are not served in this build). Written from the app's calls only;
 * it holds the view the ads would be shown in.
 */
public final class AdDisplayContainer {
    private ViewGroup adContainer;

    AdDisplayContainer() {
    }

    public void setAdContainer(ViewGroup container) {
        this.adContainer = container;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }
}
