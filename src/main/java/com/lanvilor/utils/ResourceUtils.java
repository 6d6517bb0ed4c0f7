package com.lanvilor.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * String resources read through the application context.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static String getString2(int resId) {
        return AppContext.getApplication().getString(resId);
    }

    /**
     * The string resource of the given name, for names that only some builds define; null when
     * there is none.
     */
    public static String getStringByName(String name) {
        Context context = AppContext.getApplication();
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? res.getString(id) : null;
    }
}
