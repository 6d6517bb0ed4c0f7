/*
 * Remembers, per file extension, which app component opens it, storing the package name and the
 * class name under two keys built from the extension. setComponent writes both keys, and
 * getComponent rebuilds a ComponentName only when both are present.
 */
package com.lanvilor.prefs;

import com.lanvilor.utils.StringUtils;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvilor.utils.PreferenceUtils;

public class OpenWithPrefs {
    private static final String KEY_PREFIX = "open_with_prefs_";
    private static final String ACTIVITY_KEY = KEY_PREFIX + "activity";
    private static final String PACKAGE_KEY = KEY_PREFIX + "package";

    private static String activityKeyFor(final String extension) {
        return StringUtils.concatStrings(ACTIVITY_KEY, extension);
    }

    private static String packageKeyFor(final String extension) {
        return StringUtils.concatStrings(PACKAGE_KEY, extension);
    }

    public static ComponentName getComponent(final String extension) {
        SharedPreferences prefs = PrefsProvider.getDefaultPrefs();
        String packageName = prefs.getString(packageKeyFor(extension), null);
        String activityName = prefs.getString(activityKeyFor(extension), null);

        // TextUtils.isEmpty covers a missing key, which getString returns as the null default, and
        // an empty value. If either half is missing, the result is null rather than a partial
        // component.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activityName)) {
            return null;
        }

        return new ComponentName(packageName, activityName);
    }

    /**
     * componentName must be non-null because its getters are called directly. The package and
     * class are written by two separate saves.
     */
    public static void setComponent(final String extension, final ComponentName componentName) {
        SharedPreferences prefs = PrefsProvider.getDefaultPrefs();
        PreferenceUtils.saveString(prefs,
                packageKeyFor(extension),
                componentName.getPackageName());

        PreferenceUtils.saveString(prefs,
                activityKeyFor(extension),
                componentName.getClassName());
    }
}
