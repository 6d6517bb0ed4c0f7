/*
 * Two modes for a banner: only prepared, or shown.
 */
package com.lanvilor.ads.types;

public enum BannerShowType {
    PREPARE_ONLY,
    SHOW
}
