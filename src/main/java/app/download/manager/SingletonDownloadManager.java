package app.download.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SingletonDownloadManager extends DownloadManagerWrapper {

    private static SingletonDownloadManager instance;

    private SingletonDownloadManager(Context context) {
    }

    /**
     * Creates and registers the instance on the first call only. OnViewChangedNotifier is set to null
     * during construction, and the previous holder is restored afterwards.
     */
    public static SingletonDownloadManager getOrCreate(Context context) {
        if (instance == null) {
            OnViewChangedNotifier holder = OnViewChangedNotifier.replaceNotifier(null);
            instance = new SingletonDownloadManager(context.getApplicationContext());
            instance.registerReceiver();
            OnViewChangedNotifier.replaceNotifier(holder);
        }
        return instance;
    }

}
