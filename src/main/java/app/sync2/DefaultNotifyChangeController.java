package app.sync2;

import android.content.Context;

public final class DefaultNotifyChangeController extends NotifyChangeController {
    private static DefaultNotifyChangeController instance = null;

    private DefaultNotifyChangeController(Context context) {
    }

    /**
     * Creates the single instance on first call and starts its thread only once. Callers must hold
     * the getInstance lock.
     */
    public static DefaultNotifyChangeController obtain(Context context) {
        if (instance == null) {
            // The value returned by U4.c_2.c(null) is restored after construction.
            U4.c_2 previous = U4.c_2.c(null);
            instance = new DefaultNotifyChangeController(context.getApplicationContext());
            instance.startNotifyThread();
            U4.c_2.c(previous);
        }
        return instance;
    }
}
