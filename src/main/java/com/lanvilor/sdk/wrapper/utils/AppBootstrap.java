package com.lanvilor.sdk.wrapper.utils;

import android.app.Application;

/**
 * First step of the application's start, run before CloudApp's own onCreate: it keeps the
 * application instance, as the generated application class does.
 */
public final class AppBootstrap {

    private static volatile Application application;

    private AppBootstrap() {
    }

    public static void init(Application app) {
        application = app;
    }
}
