/*
 * Base of the cache-clearing intent service; it only names the worker thread after this class, and
 * the subclass handles the intents.
 */
package com.lanvilor.services;

import android.annotation.SuppressLint;

import org.androidannotations.api.support.app.AbstractIntentService;

@SuppressLint("Registered")
public class ClearCacheService extends AbstractIntentService {

    public ClearCacheService() {
        super(ClearCacheService.class.getSimpleName());
    }

}
