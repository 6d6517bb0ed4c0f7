package com.lanvilor.services;

import T4.d_2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.lanvilor.cache.FileCache;

import events.BusProvider;
import events.CacheClearedEvent;

@SuppressLint("Registered")
public final class ClearCacheService_ extends ClearCacheService {

    public static final int defaultFlags = 0;

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Other actions are ignored.
        if (("clearCache").equals(intent.getAction())) {
            final FileCache cache = FileCache.getInstance();
            cache.clearAll();

            // Called after clearAll returns, so listeners are told only once the cache is cleared.
            scheduleClear();
        }
    }

    public static class ClearCacheServiceIntentBuilder extends d_2<ClearCacheServiceIntentBuilder> {

        public ClearCacheServiceIntentBuilder(Context context) {
            super(context, ClearCacheService_.class);
        }
    }

    public void scheduleClear() {
        S4.b_2.b("", new Runnable() {
            @Override
            public void run() {
                // Posted on the shared bus for any listener waiting on the cache clear.
                BusProvider.getBus().post(new CacheClearedEvent());
            }
        }, 0L);
    }

}
