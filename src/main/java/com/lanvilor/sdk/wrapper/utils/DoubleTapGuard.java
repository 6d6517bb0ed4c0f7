/*
 * Rejects a repeat tap on the same view id, activity class or fragment class that comes within
 * half a second of the last accepted tap. All three entry points share one static map of accepted
 * times, keyed by the id as a string or by the canonical class name.
 */
package com.lanvilor.sdk.wrapper.utils;

import android.app.Activity;
import android.text.format.DateUtils;

import androidx.fragment.app.Fragment;

import com.lanvilor.utils.Log;

import java.util.concurrent.ConcurrentHashMap;

public class DoubleTapGuard {
    private static final ConcurrentHashMap<String, Long> lastTapTimes = new ConcurrentHashMap<>(128);

    public static boolean allowTapForId(int resId) {
        return checkTap(String.valueOf(resId), DateUtils.SECOND_IN_MILLIS / 2);
    }

    public static boolean allowActivityTap(Activity activity) {
        return checkTap(activity.getClass().getCanonicalName(), DateUtils.SECOND_IN_MILLIS / 2);
    }

    public static boolean allowFragmentTap(Fragment fragment) {
        return checkTap(fragment.getClass().getCanonicalName(), DateUtils.SECOND_IN_MILLIS / 2);
    }

    /**
     * Synchronized so the read and the update happen as one step across threads. Only accepted
     * taps update the time, and a negative interval (the clock moved back) is accepted. Example: a
     * tap accepted at 1000 ms, then taps at 1500 and 1501; the one at 1500 is rejected and the one
     * at 1501 is accepted.
     */
    private static synchronized boolean checkTap(String object, long allowedTapInterval) {
        Long lastTapTime = lastTapTimes.get(object);
        if (lastTapTime == null) {
            lastTapTimes.put(object, System.currentTimeMillis());
            return true;
        }
        long tapInterval = System.currentTimeMillis() - lastTapTime;
        if (tapInterval > allowedTapInterval || tapInterval < 0) {
            lastTapTimes.put(object, System.currentTimeMillis());
            return true;
        }
        Log.debug("ActivityUtils", "Double tap at " + object);
        return false;
    }
}
