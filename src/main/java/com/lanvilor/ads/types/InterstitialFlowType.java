/*
 * Lists the triggers for an interstitial, each with a string code that toString returns.
 * getValue(String) resolves a string through ConvertUtils.parseEnum, with NONE passed as the
 * fallback.
 */
package com.lanvilor.ads.types;

import com.lanvilor.utils.ConvertUtils;

public enum InterstitialFlowType {
    NONE(""),
    ON_LOGIN("login"),
    ON_APP_SHOW("resume"),
    ON_PREVIEW("preview"),
    APP_WALL("app_wall"),
    APP_WALL_CLOUD("app_wall_cloud");

    private String value;

    InterstitialFlowType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean isShowTimeIgnoring() {
        // Only APP_WALL_CLOUD answers true; every other constant, NONE included, answers false.
        return this == APP_WALL_CLOUD;
    }

    @Override
    public String toString() {
        return getValue();
    }
    public static InterstitialFlowType getValue(String s) {
        return ConvertUtils.parseEnum(s, InterstitialFlowType.class, NONE);
    }
}
