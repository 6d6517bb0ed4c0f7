/*
 * A testing preferences screen that opens after five rapid taps. handleRapidTaps counts taps made
 * less than 500 ms apart. On the fifth tap it runs an ActionCallback on the activity, then after 2
 * s hides the progress dialog and starts this screen. onCreate fills in a default "api_url", loads
 * the preferences, and shows the current server URL and offline state. onStop applies the offline
 * setting, runs an Api callback in the background, and removes the account when the server type
 * has changed.
 */
package com.lanvilor.authenticator.testing;

import app.dispatch.ActionCallback;

import preferences.ServerTypeChangeListener;

import app.async.Threads;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;

import app.dispatch2.CallbackRunnable;

import com.lanvilor.app.R;
import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.Config;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ProgressDialogUtils;
import com.lanvilor.utils.UserUtils;

public class TestingSettings extends PreferenceActivity {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Both tap fields are static, so they keep counting across calls from any activity.
     */
    private static long lastTapTime;
    private static int tapCount;
    private Config.ServerType serverType;

    public TestingSettings() {
        // The server type is captured when the screen is created and compared in onStop.
        serverType = Config.getServerType();
    }

    public static boolean handleRapidTaps(Activity activity) {
        long currentTapTime = SystemClock.uptimeMillis();
        // For example, taps at 0, 300, 700, 1100 and 1400 ms are each under 500 ms apart, so the
        // count reaches 5 on the fifth tap. A gap of 500 ms or more restarts the count at 1.
        if (currentTapTime - lastTapTime < 500) {
            tapCount++;
        } else {
            tapCount = 1;
        }
        lastTapTime = currentTapTime;

        if (tapCount >= 5) {
            // Resetting the count means a sixth quick tap starts a new sequence instead of opening
            // the screen again.
            tapCount = 0;
            Threads.runOnActivity(activity,
                    new ActionCallback("Open settings...", 7));

            // The screen opens 2000 ms later, but the method returns true at once so the caller
            // can treat the tap as handled.
            PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(activity) {
                @Override
                public void run(Activity activity) {
                    ProgressDialogUtils.hideProgress(activity);
                    activity.startActivity(new Intent(activity, TestingSettings.class));
                }
            }, 2000L);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PackageUtils.getDefaultSharedPreferences();
        String apiUrl = sharedPreferences.getString("api_url", null);
        // A null or empty value is replaced with Config.getAppTitle() before the preferences are
        // loaded.
        if (TextUtils.isEmpty(apiUrl)) {
            sharedPreferences.edit().putString("api_url", Config.getAppTitle()).apply();
        }
        addPreferencesFromResource(R.xml.testing_preferences_v2);

        Preference serverUrlPref = findPreference("server_type");
        if (serverUrlPref != null) {
            String[] types = getResources().getStringArray(R.array.server_types);
            String url = Config.getServerUrl();
            serverUrlPref.setSummary(url);
            ((ListPreference) serverUrlPref).setValue(url);
            serverUrlPref.setOnPreferenceChangeListener(new ServerTypeChangeListener(types));
        }
        Preference connectionAllowed = findPreference("offline_mode");
        // The instanceof test already rejects null, so the checkbox is updated only when it has
        // that type.
        if (connectionAllowed != null && connectionAllowed instanceof CheckBoxPreference) {
            ((CheckBoxPreference) connectionAllowed).setChecked(ConnectionHelper.isConnectionBlocked());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        Config.setShowInfo(true);

        final SharedPreferences sharedPreferences = PackageUtils.getDefaultSharedPreferences();
        // An offline setting that was never saved counts as false, which unblocks connections.
        final boolean isOffline = sharedPreferences.getBoolean("offline_mode", false);
        ConnectionHelper.setConnectionBlocked(isOffline);

        final Api instance = Api.getInstance();
        PackageUtils.runInBackground(new CallbackRunnable(instance, 7));

        final Config.ServerType changedServerType = Config.getServerType();
        // The account is removed, in the background, only when the server type differs from the
        // last one seen by this screen.
        if (serverType != changedServerType) {
            // Storing the new type means a later onStop with no further change does not remove the
            // account again.
            serverType = changedServerType;
            PackageUtils.runInBackground(UserUtils::removeAccountAndNotify);
        }
    }
}
