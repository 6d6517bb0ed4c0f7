/*
 * On a "clearCache" intent, clears the shared FileCache on the worker thread, then posts a
 * CacheClearedEvent to the event bus on the UI thread.
 */
package com.lanvilor.services;

import org.androidannotations.api.builder.ServiceIntentBuilder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.lanvilor.cache.FileCache;

import events.BusProvider;
import events.CacheClearedEvent;

import org.androidannotations.api.UiThreadExecutor;

@SuppressLint("Registered")
public final class ClearCacheService_ extends ClearCacheService {

    public static final int defaultFlags = 0;

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Null intents and any action other than "clearCache" are ignored.
        if (("clearCache").equals(intent.getAction())) {
            final FileCache cache = FileCache.getInstance();
            cache.clearAll();

            // Called after clearAll returns, so listeners are told only once the cache is empty.
            scheduleClear();
        }
    }

    public static class ClearCacheServiceIntentBuilder extends ServiceIntentBuilder<ClearCacheServiceIntentBuilder> {

        public ClearCacheServiceIntentBuilder(Context context) {
            super(context, ClearCacheService_.class);
        }
    }

    public void scheduleClear() {
        // Runs the post on the UI thread right away, with an empty task id and no delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusProvider.getBus().post(new CacheClearedEvent());
            }
        }, 0L);
    }

}
