package app.api;

import app.view.ViewInjector;

import android.content.Context;

/**
 * Process-wide controller. create builds it once from the application context and registers the
 * download receiver.
 */
public final class AppDownloadController extends DownloadController {
    private static AppDownloadController instance;

    private AppDownloadController(Context context) {
        super();
    }

    public static AppDownloadController create(Context context) {
        // Not synchronized here. DownloadController.getInstance holds the lock around this call.
        if (instance == null) {
            // The injector in place before construction is restored after registration.
            ViewInjector previous = ViewInjector.swap(null);
            AppDownloadController controller = new AppDownloadController(context.getApplicationContext());
            instance = controller;
            controller.registerReceiver();
            ViewInjector.swap(previous);
        }
        return instance;
    }
}
