package com.lanvilor.services;

import T4.d_2;

import android.content.Context;

import watcher.FileWatcherProvider;

import java.io.File;

public final class BooksManagerService_ extends BooksManagerService {

    @Override
    public void onCreate() {
        // Set before anything else because the base class uses fileWatcher without a null check.
        fileWatcher = FileWatcherProvider.getInstance(this);
        super.onCreate();
    }

    @Override
    protected void handleLocalFile(File file, boolean clearDeleted) {
        S4.a_2.a();
        super.handleLocalFile(file, clearDeleted);
    }

    @Override
    protected void scanFolder(File file) {
        S4.a_2.a();
        super.scanFolder(file);
    }

    public static class BooksManagerServiceIntentBuilder extends d_2<BooksManagerServiceIntentBuilder> {

        public BooksManagerServiceIntentBuilder(Context context) {
            super(context, BooksManagerService_.class);
        }

    }

}
