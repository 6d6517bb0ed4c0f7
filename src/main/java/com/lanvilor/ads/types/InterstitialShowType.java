/*
 * Modes for an interstitial: prepare only, show when ready, or force.
 */
package com.lanvilor.ads.types;

public enum InterstitialShowType {
    PREPARE_ONLY,
    SHOW_IF_READY,
    SHOW_FORCED
}
