package com.elephant.data;

import android.app.Application;

/**
 * Stand-in for the Elephant data SDK entry point (the SDK is not served). Written from its one
 * caller: init takes the application and the app key and, in this stand-in, only records that it
 * ran.
 */
public final class ElephantLib {

    private static volatile boolean initialized;

    private ElephantLib() {
    }

    public static void init(Application application, String appKey) {
        initialized = true;
    }
}
