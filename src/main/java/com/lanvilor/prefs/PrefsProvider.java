/*
 * Hands out single shared preference objects, each created on its first request from the
 * application object and reused afterwards.
 */
package com.lanvilor.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.prefs.AppSettings;
import com.lanvilor.utils.AppContext;

public class PrefsProvider {

    private static AppPrefs appPrefs;
    private static PropertiesPrefs settingsPrefs;
    private static AppSettings counterPrefs;
    private static SharedPreferences defaultPrefs;

    public static AppPrefs getAppPrefs() {
        if (appPrefs == null) {
            appPrefs = new AppPrefs(AppContext.getApplication());
        }
        return appPrefs;
    }

    public static PropertiesPrefs getSettingsPrefs() {
        if(settingsPrefs == null) {
            settingsPrefs = new PropertiesPrefs(AppContext.getApplication());
        }
        return settingsPrefs;
    }

    public static AppSettings getCounterPrefs() {
        if (counterPrefs == null) {
            // AppSettings is built with no context, unlike the other objects here.
            counterPrefs = new AppSettings();
        }
        return counterPrefs;
    }

    public static SharedPreferences getDefaultPrefs() {
        if (defaultPrefs == null) {
            synchronized (PrefsProvider.class) {
                // Re-checks inside the class lock so that a thread which waited does not assign
                // the field a second time. The result is the same default store that AppPrefs
                // wraps.
                if (defaultPrefs == null) {
                    defaultPrefs = PreferenceManager
                        .getDefaultSharedPreferences(AppContext.getApplication());
                }
            }
        }
        return defaultPrefs;
    }
}
