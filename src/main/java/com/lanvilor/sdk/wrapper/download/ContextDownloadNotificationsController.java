/*
 * Keeps one process-wide DownloadNotificationsController bound to the application context. The
 * first getInstance call builds it, sets its notification manager and runs init. Later calls
 * return that same object and ignore the context they pass.
 */
package com.lanvilor.sdk.wrapper.download;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.app.NotificationManager;
import android.content.Context;

public final class ContextDownloadNotificationsController extends DownloadNotificationsController {

    private static ContextDownloadNotificationsController instance;
    private Context context;

    private ContextDownloadNotificationsController(Context context) {
        this.context = context;
    }

    public static ContextDownloadNotificationsController getInstance(Context context) {
        if (instance == null) {
            // Detach the current notifier while the singleton is built, then restore it
            OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(null);
            // Storing the application context rather than the caller's context means the
            // long-lived singleton does not hold on to an activity.
            instance = new ContextDownloadNotificationsController(context.getApplicationContext());
            instance.notificationManager =
                    (NotificationManager) instance.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // init must follow construction, because every count and post in the base class reads
            // the service manager and pending-id queue that init assigns.
            instance.init();
            OnViewChangedNotifier.replaceNotifier(previousInjector);
        }
        return instance;
    }
}
