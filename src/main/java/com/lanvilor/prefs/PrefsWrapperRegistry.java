/*
 * Process-wide registry of SharedPreferencesWrapper objects by name, backed by a concurrent map.
 */
package com.lanvilor.prefs;

import android.content.SharedPreferences;

import com.lanvilor.utils.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PrefsWrapperRegistry {

    private static final String TAG = "SharedPreferencesManager";
    private static final Map<String, SharedPreferencesWrapper> wrappers
        = new ConcurrentHashMap<String, SharedPreferencesWrapper>(64);

    public static SharedPreferencesWrapper getWrapper(final String name) {
        // Returns null when no wrapper was created under this name. A null name throws, because
        // ConcurrentHashMap accepts no null keys.
        return wrappers.get(name);
    }

    public static SharedPreferencesWrapper createWrapper(
            final String name, final SharedPreferences preferences) {
        Log.info(TAG, "Create preferences wrapper: ", name);
        final SharedPreferencesWrapper preferencesWrapper = new SharedPreferencesWrapper(name, preferences);
        // Replaces any wrapper already stored under the same name; callers still holding the old
        // one keep using it, along with its own pending editor.
        wrappers.put(name, preferencesWrapper);
        return preferencesWrapper;
    }

    public static void removeWrapper(final String name) {
        wrappers.remove(name);
    }
}
