/*
 * Maps the placement keys used for banners to enum constants, matching without regard to case and
 * falling back to NONE.
 */
package com.lanvilor.ads.types;

import android.text.TextUtils;

public enum BannerType {
    NONE(""),
    ON_MY4SHARED_TOP("my4shared_top"),
    ON_SEARCH_TOP("search_top"),
    ON_SEARCH_LIST("search_list"),
    ON_SEARCH_GRID("search_grid"),
    ON_SEARCH_GRID_TOP("search_grid_top"),
    ON_APK_PREVIEW("apk_preview"),
    ON_VIDEO_PREVIEW("video_preview");

    private String value;

    BannerType(final String value) {
        this.value = value;
    }

    /**
     * Null, empty or unknown keys give NONE, and "SEARCH_TOP" returns ON_SEARCH_TOP because the
     * comparison ignores case.
     */
    public static BannerType getValue(final String value) {
        if (!TextUtils.isEmpty(value)) {
            for (BannerType type : BannerType.values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
        }
        return NONE;
    }
}
