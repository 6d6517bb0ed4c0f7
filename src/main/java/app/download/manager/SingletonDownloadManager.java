package app.download.manager;

import android.content.Context;

import app.inject.ViewInjector;

public final class SingletonDownloadManager extends DownloadManagerWrapper {

    private static SingletonDownloadManager instance;

    private SingletonDownloadManager(Context context) {
    }

    /**
     * Creates and registers the instance on the first call only. ViewInjector is set to null
     * during construction, and the previous holder is restored afterwards.
     */
    public static SingletonDownloadManager getOrCreate(Context context) {
        if (instance == null) {
            ViewInjector holder = ViewInjector.replace(null);
            instance = new SingletonDownloadManager(context.getApplicationContext());
            instance.registerReceiver();
            ViewInjector.replace(holder);
        }
        return instance;
    }

}
