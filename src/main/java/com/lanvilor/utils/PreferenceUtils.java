/*
 * Each call writes one value to preferences. The typed helpers each open their own editor, put a
 * single key and apply it. saveAnnotated hands the value to the field's own put instead.
 */
package com.lanvilor.utils;

import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.AbstractPrefField;

/**
 * One-value writes to preferences, applied asynchronously.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    public static void saveInt(SharedPreferences prefs, String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later read sees the value but a disk failure is not reported.
        prefs.edit().putInt(key, value).apply();
    }

    public static void saveLong(SharedPreferences prefs, String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static void saveString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void saveBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** Writes a field of an annotated preferences class. */
    public static <T> void saveAnnotated(AbstractPrefField<T> field, T value) {
        field.put(value);
    }
}
