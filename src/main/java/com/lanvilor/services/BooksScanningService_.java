/*
 * Concrete form of the scanning service. It supplies the file watcher before the base onCreate
 * runs and turns two intent actions into runScan calls on the IntentService worker thread.
 */
package com.lanvilor.services;

import org.androidannotations.api.builder.ServiceIntentBuilder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import watcher.FileWatcherProvider;

public final class BooksScanningService_ extends BooksScanningService {

    @Override
    public void onCreate() {
        fileWatcher = FileWatcherProvider.getInstance(this);
        super.onCreate();
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        // "startScan" scans without the removal pass. "startScanEx" needs extras, and a missing
        // "sdCardRemoved" key reads as false. Any other action is ignored.
        if ("startScan".equals(action)) {
            runScan(false);
        } else if ("startScanEx".equals(action)) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                runScan(extras.getBoolean("sdCardRemoved"));
            }
        }
    }

    public static class BooksScanningServiceIntentBuilder extends ServiceIntentBuilder<BooksScanningServiceIntentBuilder> {

        public BooksScanningServiceIntentBuilder(Context context) {
            super(context, BooksScanningService_.class);
        }
    }
}
