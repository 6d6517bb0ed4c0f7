/*
 * Keeps one process-wide TrashHelper built from the application context and wired to the shared
 * download manager, which TrashHelper uses to cancel downloads.
 */
package app.actions;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;

import app.download.manager.SingletonDownloadManager;

public final class AppTrashHelper extends TrashHelper {

    private static AppTrashHelper instance = null;
    private Context context;

    private AppTrashHelper(Context context) {
        super();
        this.context = context;
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static AppTrashHelper getInstance(Context context) {
        if (instance == null) {
            // The current view-change notifier is replaced with null while the instance is built
            // and put back afterwards, so the caller's notifier is left as it was.
            OnViewChangedNotifier injector = OnViewChangedNotifier.replaceNotifier(null);
            Context applicationContext = context.getApplicationContext();
            instance = new AppTrashHelper(applicationContext);
            instance.cloudCache = SingletonDownloadManager.getOrCreate(applicationContext);
            OnViewChangedNotifier.replaceNotifier(injector);
        }
        return instance;
    }
}
