/*
 * Concrete form of BooksManagerService. It supplies the file watcher before the base onCreate
 * runs, and it checks that handleLocalFile and scanFolder run on a background thread before
 * passing them to the base class.
 */
package com.lanvilor.services;

import org.androidannotations.api.builder.ServiceIntentBuilder;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

import watcher.FileWatcherProvider;

import java.io.File;

public final class BooksManagerService_ extends BooksManagerService {

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so that fileWatcher is ready before any start command
        // arrives.
        fileWatcher = FileWatcherProvider.getInstance(this);
        super.onCreate();
    }

    @Override
    protected void handleLocalFile(File file, boolean clearDeleted) {
        // BackgroundExecutor.checkBgThread throws IllegalStateException when called from a thread
        // that is not a background thread.
        BackgroundExecutor.checkBgThread();
        super.handleLocalFile(file, clearDeleted);
    }

    @Override
    protected void scanFolder(File file) {
        BackgroundExecutor.checkBgThread();
        super.scanFolder(file);
    }

    public static class BooksManagerServiceIntentBuilder extends ServiceIntentBuilder<BooksManagerServiceIntentBuilder> {

        /**
         * runScan uses this builder to send ACTION_START_WATCHING.
         */
        public BooksManagerServiceIntentBuilder(Context context) {
            super(context, BooksManagerService_.class);
        }

    }

}
