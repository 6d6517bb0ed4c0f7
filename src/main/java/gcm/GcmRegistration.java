package gcm;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * The push registration token, kept in the default preferences; empty until registered.
 */
public final class GcmRegistration {

    private static final String KEY_TOKEN = "gcm_token";

    private GcmRegistration() {
    }

    public static String getToken() {
        return PackageUtils.getDefaultSharedPreferences().getString(KEY_TOKEN, "");
    }

    public static void setToken(String token) {
        PackageUtils.getDefaultSharedPreferences().edit().putString(KEY_TOKEN, token).apply();
    }
}
