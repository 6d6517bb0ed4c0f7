/*
 * Reports whether the trash cache is stale: true when more than 14 days have passed since
 * last_update_timestamp in the private trash preferences. It is also true when that key was never
 * written, since the timestamp then reads as 0.
 */
package com.lanvilor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.concurrent.TimeUnit;

public class TrashUtils {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    private static final long CACHE_LIFETIME_MS = TimeUnit.DAYS.toMillis(14);

    public static boolean isCacheExpired() {
        SharedPreferences settings = PackageUtils.getAppContext().getSharedPreferences("trash", Context.MODE_PRIVATE);

        long lastUpdate = settings.getLong("last_update_timestamp", 0);
        return (System.currentTimeMillis() - lastUpdate) > CACHE_LIFETIME_MS;
    }
}
