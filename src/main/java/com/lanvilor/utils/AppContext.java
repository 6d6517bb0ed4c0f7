/*
 * Gives static code the process's Application. The first call fetches it by reflection from the
 * framework's activity thread and caches it. The context, system service, permission and local
 * broadcast helpers all go through that cached instance.
 */
package com.lanvilor.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Process-wide access to the running Application, for code that has no Context of its own.
 */
public final class AppContext {

    /**
     * Volatile so that the unsynchronized first read in getApplication sees a fully published
     * value written by another thread.
     */
    private static volatile Application application;

    private AppContext() {
    }

    /**
     * The application of this process. It is looked up once from the framework's activity thread,
     * which holds it from before Application.onCreate.
     */
    @SuppressLint("PrivateApi")
    public static Application getApplication() {
        Application app = application;
        // Double-checked locking: once the value is cached, the fast path skips the lock, and the
        // second read under the lock keeps two racing threads from both doing the reflective
        // lookup.
        if (app == null) {
            synchronized (AppContext.class) {
                app = application;
                if (app == null) {
                    try {
                        app = (Application) Class.forName("android.app.ActivityThread")
                                .getMethod("currentApplication")
                                .invoke(null);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("The application is not available", e);
                    }
                    // A null result is not cached, so a later call looks it up again.
                    if (app == null) {
                        throw new IllegalStateException("The application is not created yet");
                    }
                    application = app;
                }
            }
        }
        return app;
    }

    public static Context getContext() {
        return getApplication();
    }

    public static Object getSystemServiceByName(String name) {
        return getApplication().getSystemService(name);
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getApplication(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The in-process broadcast manager. */
    public static LocalBroadcastManager getDefaultHelper() {
        return LocalBroadcastManager.getInstance(getApplication());
    }

    public static Context getAppContext() {
        return getApplication();
    }
}
