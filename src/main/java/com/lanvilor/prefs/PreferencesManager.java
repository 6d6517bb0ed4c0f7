/*
 * Lazily creates one process-wide manager that holds the player settings. Those settings read and
 * write the repeat mode through the repearMode entry of a PlayerPrefs built on the application
 * context.
 */
package com.lanvilor.prefs;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * The app's setting groups; the player's settings are kept in PlayerPrefs.
 */
public final class PreferencesManager {

    private static PreferencesManager instance;

    private final PlayerSettings playerSettings = new PlayerSettings(new PlayerPrefs(PackageUtils.getAppContext()));

    private PreferencesManager() {
    }

    /**
     * Synchronized so that two threads making the first call at once cannot build two managers,
     * each with its own PlayerPrefs.
     */
    public static synchronized PreferencesManager getInstance() {
        if (instance == null) {
            instance = new PreferencesManager();
        }
        return instance;
    }

    public PlayerSettings getPlayerSettings() {
        return playerSettings;
    }

    public static final class PlayerSettings {
        private final PlayerPrefs prefs;

        PlayerSettings(PlayerPrefs prefs) {
            this.prefs = prefs;
        }

        public int getRepeatMode() {
            return prefs.repearMode().get();
        }

        public void setRepeatMode(int mode) {
            prefs.edit().repearMode().put(mode).apply();
        }
    }
}
