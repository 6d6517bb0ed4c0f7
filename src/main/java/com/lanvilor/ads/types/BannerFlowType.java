/*
 * Lists the places a banner can be placed, each paired with a string code that toString returns.
 * getValue(String) resolves a string to a constant through ConvertUtils.parseEnum.
 */
package com.lanvilor.ads.types;

import com.lanvilor.utils.ConvertUtils;

public enum BannerFlowType {
    NONE(""),
    ON_MY4SHARED_TOP("my4shared_top"),
    ON_SEARCH_TOP("search_top"),
    ON_SEARCH_LIST("search_list"),
    ON_SEARCH_GRID("search_grid"),
    ON_SEARCH_GRID_TOP("search_grid_top"),
    ON_PREVIEW("apk_preview");

    private String value;

    BannerFlowType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getValue();
    }
    public static BannerFlowType getValue(String s) {
        // NONE is passed as the third argument, the fallback constant given to parseEnum.
        return ConvertUtils.parseEnum(s, BannerFlowType.class, NONE);
    }

}
