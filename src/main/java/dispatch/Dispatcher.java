package dispatch;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * Tells AppPropertiesManager when the remote settings must be loaded again whatever their age:
 * the server keeps settings per app version, so they are reloaded once after the app was
 * installed or updated.
 */
public final class Dispatcher {
    private static final String KEY_SETTINGS_APP_VERSION = "settings_app_version";

    private Dispatcher() {
    }

    /**
     * True on the first call after the app version changed; the current version is recorded at
     * once, so later calls return false until the next update.
     */
    public static synchronized boolean isReloadRequired() {
        SharedPreferences prefs = PackageUtils.getDefaultSharedPreferences();
        String current = PackageUtils.getVersionNumber();
        if (TextUtils.equals(prefs.getString(KEY_SETTINGS_APP_VERSION, null), current)) {
            return false;
        }
        prefs.edit().putString(KEY_SETTINGS_APP_VERSION, current).apply();
        return true;
    }
}
