package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the Google IMA SDK (ads are not served in this build). Written from the app's calls only;
 * it holds no settings.
 */
public final class ImaSdkSettings {
}
