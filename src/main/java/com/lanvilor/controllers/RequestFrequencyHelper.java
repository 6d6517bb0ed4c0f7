/*
 * Throttles named requests by storing each one's last request time in milliseconds under its name
 * in the default preferences. A stored 0 means never requested or reset, and Long.MAX_VALUE means
 * disabled.
 */
package com.lanvilor.controllers;

import com.lanvilor.prefs.PrefsProvider;
import com.lanvilor.utils.PreferenceUtils;

public class RequestFrequencyHelper {
    private static final long DISABLED_VALUE = Long.MAX_VALUE;

    public static void disableRequest(final String name) {
        saveLastTime(name, DISABLED_VALUE);
    }

    public static void resetLastTimeRequest(final String name) {
        saveLastTime(name, 0L);
    }

    private static void saveLastTime(final String name, long value) {
        PreferenceUtils.saveLong(PrefsProvider.getDefaultPrefs(), name, value);
    }

    public static void setLastTimeRequested(final String name) {
        saveLastTime(name, System.currentTimeMillis());
    }

    /**
     * Example: last 1000, now 5000 and timeout 3000 give 4000 > 3000, so true; Math.abs also
     * counts a clock set backwards as elapsed time.
     */
    public static boolean shouldRequest(final String name, final Long timeout) {
        final long lastTime = PrefsProvider.getDefaultPrefs().getLong(name, 0L);
        final long now = System.currentTimeMillis();
        return lastTime == 0L || (lastTime != DISABLED_VALUE && Math.abs(now - lastTime) > timeout);
    }
}
