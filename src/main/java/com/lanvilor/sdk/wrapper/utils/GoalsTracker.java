package com.lanvilor.sdk.wrapper.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GoalsTracker extends GoalsTrackingUtils {

    private static GoalsTracker instance;

    private Context appContext;

    private GoalsTracker(Context applicationContext) {
        this.appContext = applicationContext;
    }

    /**
     * Created once, with the application context. The view-change notifier is swapped to null for the setup
     * and restored afterwards. The settings are assigned before registerReceivers runs.
     */
    public static GoalsTracker getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);

            instance = new GoalsTracker(context.getApplicationContext());
            instance.settings = new GoalTrackingPrefs(instance.appContext);
            instance.registerReceivers();

            OnViewChangedNotifier.replaceNotifier(previous);
        }

        return instance;
    }
}
