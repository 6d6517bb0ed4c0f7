/*
 * Keeps one lazily created instance in a static field and starts its registration when that
 * instance is first built.
 */
package com.lanvilor.sdk.wrapper.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GoogleAnalyticsTracker extends GoogleAnalyticsUtils {

    private static GoogleAnalyticsTracker instance;

    /**
     * The context argument is not stored.
     */
    private GoogleAnalyticsTracker(Context applicationContext) {
    }

    public static GoogleAnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            // The view-change notifier is set to null while the instance is built, then restored.
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);

            instance = new GoogleAnalyticsTracker(context.getApplicationContext());
            // onRegistered is handed to PackageUtils.runInBackground rather than called directly.
            PackageUtils.runInBackground(instance::onRegistered);

            OnViewChangedNotifier.replaceNotifier(previous);
        }

        return instance;
    }

}
