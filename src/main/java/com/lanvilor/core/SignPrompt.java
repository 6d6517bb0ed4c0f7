/*
 * Decides when to show the sign prompt from the sign* app properties and the sign_* keys in the
 * default SharedPreferences. markSignDelayed writes the two keys that the repeat-delay check
 * reads.
 */
package com.lanvilor.core;

import android.content.SharedPreferences;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class SignPrompt {

    /**
     * Returns the SignPromptImpl singleton; the method is synchronized on the SignPrompt class.
     */
    public static synchronized SignPrompt getInstance() {
        return SignPromptImpl.obtain(PackageUtils.getAppContext());
    }

    public boolean shouldShowSign() {
        boolean showSign = PackageUtils.getAppProperties().signEnabled().get();
        if (!showSign) {
            return false;
        }
        SharedPreferences prefs = PackageUtils.getDefaultSharedPreferences();
        long startTime = prefs.getLong("sign_start_time", 0L);
        // The first check made while sign is enabled stores the current time as the start, so
        // signStartDelay counts from then.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putLong("sign_start_time", startTime);
            prefEditor.apply();
        }

        //Was the sign time > then allowed period ?
        long timeDelta = (System.currentTimeMillis() - startTime);
        long showSignAppPeriod = PackageUtils.getAppProperties().signStartDelay().get();
        boolean isTimeAllowed = false;
        isTimeAllowed =  (timeDelta > showSignAppPeriod);
        if (!isTimeAllowed) {
            return false;
        }
        boolean isRatingDone = prefs.getBoolean("sign_done", false);
        if (isRatingDone) {
            return false;
        }
        boolean isRatingDelayed = prefs.getBoolean("sign_delayed", false);
        // Once delayed, the method returns true only when more than signRepeatDelay has passed
        // since sign_last_time: a delay of 86,400,000 ms (1 day) with 25 h elapsed gives true.
        if (isRatingDelayed) {
            long lastTime = prefs.getLong("sign_last_time", 0L);
            long lastTimeDelta = (System.currentTimeMillis() - lastTime);
            long showingDelta = PackageUtils.getAppProperties().signRepeatDelay().get();
            return (lastTimeDelta > showingDelta);
        }
        return true;
    }

    public void markSignDelayed() {
        SharedPreferences prefs = PackageUtils.getDefaultSharedPreferences();
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean("sign_delayed", true);
        prefEditor.putLong("sign_last_time", System.currentTimeMillis());
        prefEditor.apply();
    }
}
