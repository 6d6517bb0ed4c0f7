/*
 * Keeps one process-wide scheduler built on the application context; the first createInstance call
 * creates it and fills the inherited settings, goals tracker and context fields, and later calls
 * return that same object whatever context they pass.
 */
package com.lanvilor.notifications;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;

import com.lanvilor.sdk.wrapper.utils.GoalsTracker;

public final class ContextNotificationScheduler extends NotificationScheduler {
    private Context appContext;
    private static ContextNotificationScheduler instance;
    private ContextNotificationScheduler(Context context) {
        this.appContext = context;
    }

    public static ContextNotificationScheduler createInstance(Context context) {
        if (instance == null) {
            // Detach the current notifier while fields are set up, then restore it
            OnViewChangedNotifier save = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored, so the singleton does not hold on to the caller's
            // context.
            instance = new ContextNotificationScheduler(context.getApplicationContext());
            instance.appSettings = new prefs.AppSettings(instance.appContext);
            instance.goalsTracker = GoalsTracker.getInstance(instance.appContext);
            instance.context = instance.appContext;
            OnViewChangedNotifier.replaceNotifier(save);
        }
        return instance;
    }
}
