/*
 * Restarts the app by starting the given activity as the root of a fresh task from the application
 * context, then ending the current process with System.exit.
 */
package com.lanvilor.utils;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityRestarter {

    public static final int ZERO;
    private static final AtomicBoolean exiting;

    static {
        ZERO = 0;
        System.currentTimeMillis();
        exiting = new AtomicBoolean(false);
    }

    public static void restartActivity(Class<?> activityClass) {
        // The compare-and-set lets only the first call through; later or concurrent calls return
        // at once, so the restart and exit run once.
        if (exiting.compareAndSet(false, true)) {
            Context ctx = AppContext.getApplication();
            Intent intent = new Intent(ctx, activityClass);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.startActivity(intent);
            System.exit(10); /* kill current process */
        }
    }

}
