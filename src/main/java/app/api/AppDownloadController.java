/*
 * Provides the one process-wide DownloadController, built lazily on the first request. The shared
 * download receiver is registered at that time.
 */
package app.api;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;

public final class AppDownloadController extends DownloadController {
    private static AppDownloadController instance;

    private AppDownloadController(Context context) {
        super();
    }

    public static AppDownloadController create(Context context) {
        if (instance == null) {
            // The notifier in place before construction is restored after registration.
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            AppDownloadController controller = new AppDownloadController(context.getApplicationContext());
            instance = controller;
            // Registration runs only on the call that creates the instance, so later calls return
            // the stored instance without registering again.
            controller.registerReceiver();
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }
}
