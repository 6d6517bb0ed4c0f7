/*
 * Decides whether the app's remote settings need reloading and, if so, downloads them through Api
 * and passes them to CloudSettingsStore. refreshIfNeeded decides from the reload flag, the stored
 * version, the last-load time and two ad-video prefs, then calls fetchSettings. fetchSettings asks
 * for the settings of this app version and falls back to "default". The AtomicBoolean loading lets
 * only one download run at a time, and a caller that finds it set gets false without waiting. The
 * first version returned is applied, and test builds first log it sorted by key.
 */
package com.lanvilor.sdk.wrapper.utils;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.lanvilor.prefs.PrefsProvider;
import com.lanvilor.prefs.PropertiesPrefs;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.FileVersions;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.PreferenceUtils;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import dispatch.Dispatcher;
import app.prefs.CloudSettingsStore;
import text.MessageBuilder;

public class AppPropertiesManager {

    private static final AtomicBoolean loading = new AtomicBoolean(false); // ensure single call of forshared-api

    private static final String TAG = "AppPropertiesManager";

    /**
     * Загружаем свойства с forshared API.
     *
     * @return TRUE/FALSE - получены ли новые настройки с сервера, или нет.
     */
    @WorkerThread
    public static boolean refreshIfNeeded(boolean checkLastLoadTime) {
        // Stays false when the reload flag is clear, a version is stored and checkLastLoadTime is
        // false, unless the ad-video check below sets it.
        boolean shouldRefresh = false;

        if (Dispatcher.isReloadRequired()) {
            shouldRefresh = true;
        } else {
            final PropertiesPrefs propertiesPrefs = PrefsProvider.getSettingsPrefs();
            final String version = propertiesPrefs.getVersionName().get();
            final long timeLastLoad = propertiesPrefs.getPropertiesLastUpdatedTime().get();
            final long updateFrequency = propertiesPrefs.getSettingsUpdateFrequency().get();

            // No stored version name means settings were never applied, so they are loaded
            // whatever checkLastLoadTime says.
            if (TextUtils.isEmpty(version)) {
                shouldRefresh = true;
            } else if (checkLastLoadTime) {
                // Here we could to skip config loading, if it's time is not expired
                if (timeLastLoad == 0) {
                    shouldRefresh = true;
                } else {
                    // check time
                    final long delta = System.currentTimeMillis() - timeLastLoad;
                    if (delta <= updateFrequency) {
                        shouldRefresh = false;
                    } else {
                        shouldRefresh = true;
                    }
                }
            }

            // When the video-preview-duration pref is true and the skip pref is false, settings
            // reload even if still fresh. A successful fetch then writes true to the skip pref,
            // which stops this forcing.
            boolean videoSettings = PrefsProvider.getAppPrefs()
                                                 .getAdVideoPreviewDuration()
                                                 .get();
            if (videoSettings && !PrefsProvider.getAppPrefs()
                                                .getAdVideoPreviewSkip()
                                                .get()) {
                shouldRefresh = true;
            }
        }

        if (shouldRefresh) {
            try {
                shouldRefresh = fetchSettings();
                // The fetch result, true or false, is written to the ad-video skip pref before it
                // is returned.
                PreferenceUtils.saveAnnotated(PrefsProvider.getAppPrefs().getAdVideoPreviewSkip(), shouldRefresh);
                return shouldRefresh;
            } catch (ForsharedSdkException e) {
                Log.error(TAG, e.getMessage());
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Loads latest properties from server.
     */
    private static boolean fetchSettings() throws NotAllowedConnectionException, NotAllowedRequestExecution,
            RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        // Only the caller that flips the flag from false to true downloads; overlapping callers
        // fall through and return false.
        if (loading.compareAndSet(false, true)) {
            try {
                final Api api = Api.getInstance();
                final String versionNumber = PackageUtils.getVersionNumber();
                FileVersions versions = api.getAccountsBuilder().getSettings(versionNumber);
                if (versions.isEmpty()) {
                    // An empty answer for this version falls back to the settings published under
                    // "default".
                    versions = api.getAccountsBuilder().getSettings("default");
                    if (versions.isEmpty()) {
                        Log.error(TAG, "Loading settings fail");
                    }
                }
                if (!versions.isEmpty()) {
                    applyVersionSettings(versions);
                    return true;
                } else {
                    return false;
                }
            } finally {
                // Cleared in finally so that a thrown request error does not leave later calls
                // locked out.
                loading.set(false);
            }
        }

        return false;
    }

    /**
     * Only the first entry of versions is used.
     */
    private static void applyVersionSettings(FileVersions versions) {
        if (!versions.isEmpty()) {
            final FileVersions.FileVersion version = versions.get(0);
            if (PackageUtils.isTestVersion()) {
                Log.debug(TAG, MessageBuilder.start("Version: ").append(version.name).toString());

                // The case-insensitive TreeMap only orders the debug log; the original properties
                // map is what gets applied.
                final Map<String, String> propertySet = new TreeMap<>(
                        (Comparator<String>) String::compareToIgnoreCase);
                propertySet.putAll(version.properties);

                for (Map.Entry<String, String> entry : propertySet.entrySet()) {
                    Log.debug(TAG, entry.getKey() + " = " + entry.getValue());
                }
            }
            CloudSettingsStore.applyConfig(version.properties, version.name);
        }
    }
}
