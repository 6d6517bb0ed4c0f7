/*
 * Maps fixed integer category codes to display names. Each constant pairs a code with a string
 * resource. getCategoryName resolves that resource through PackageUtils each time it is called.
 * fromInt turns a stored code back into its constant.
 */
package com.lanvilor.core;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public enum ApkCategory {
    TOOLS_UTILITIES(1, R.string.apk_category_tools),
    COMMUNICATION(2, R.string.apk_category_communication),
    ENTERTAINMENT(3, R.string.apk_category_entertainment),
    NEWS(4, R.string.apk_category_news),
    HEALTH(5, R.string.apk_category_health),
    GAMES(6, R.string.apk_category_games),
    MUSIC(7, R.string.apk_category_music),
    SOCIAL(8, R.string.apk_category_social),
    SPORTS(9, R.string.apk_category_sports),
    TRAVEL_TRANSPORTATION(10, R.string.apk_category_travel);

    private int category;
    private int resId;

    private ApkCategory(int i, int name) {
        category = i;
        resId = name;
    }

    public final String getCategoryName() {
        return PackageUtils.getString(resId);
    }

    /**
     * Linear search over values(). Any code with no constant, such as 0 or 11, gives null rather
     * than an exception, so callers must check the result.
     */
    public static ApkCategory fromInt(int anInt) {
        for (ApkCategory apkCategory : values()) {
            if (apkCategory.category == anInt) {
                return apkCategory;
            }
        }
        return null;
    }
}
