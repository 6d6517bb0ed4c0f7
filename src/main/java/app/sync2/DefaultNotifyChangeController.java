/*
 * Lazily builds one DefaultNotifyChangeController from the application context and starts its
 * background notify thread once. Later calls to obtain return the same object.
 */
package app.sync2;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DefaultNotifyChangeController extends NotifyChangeController {
    private static DefaultNotifyChangeController instance = null;

    private DefaultNotifyChangeController(Context context) {
    }

    public static DefaultNotifyChangeController obtain(Context context) {
        // This null check has no lock of its own. NotifyChangeController.getInstance is
        // synchronized and reaches this method through it.
        if (instance == null) {
            // The notifier returned by replaceNotifier(null) is restored after construction.
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            instance = new DefaultNotifyChangeController(context.getApplicationContext());
            instance.startNotifyThread();
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }
}
