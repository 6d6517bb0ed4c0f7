package com.google.ads.interactivemedia.v3.api.player;

/**
 * Stand-in for the Google IMA SDK (ads are not served in this build). Written from the app's calls only;
 * reports how far the content has played.
 */
public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
