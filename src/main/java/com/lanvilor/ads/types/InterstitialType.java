/*
 * Maps interstitial placement keys to enum constants, matching without regard to case, with NONE
 * for anything not recognised.
 */
package com.lanvilor.ads.types;

import android.text.TextUtils;

/**
 * Interstitial types listings at full screen mode
 */
public enum InterstitialType {
    NONE(""),
    ON_LOGIN("login"),
    /**
     * The key "resume" maps to ON_APP_SHOW, so lookups must use that string and not the constant's
     * name.
     */
    ON_APP_SHOW("resume"),
    ON_PREVIEW("preview"),
    APP_WALL("app_wall"),
    APP_WALL_CLOUD("app_wall_cloud");

    private String value;

    InterstitialType(final String value) {
        this.value = value;
    }

    public static InterstitialType getValue(final String value) {
        if (!TextUtils.isEmpty(value)) {
            for (InterstitialType type : InterstitialType.values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
        }
        return NONE;
    }

    /**
     * Only APP_WALL_CLOUD returns true.
     */
    public final boolean isShowTimeIgnoring() {
        return this == APP_WALL_CLOUD;
    }
}
