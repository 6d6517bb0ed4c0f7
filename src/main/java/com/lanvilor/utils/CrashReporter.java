package com.lanvilor.utils;

import android.os.Process;
import android.os.SystemClock;

/**
 * Default handler for uncaught exceptions. The exception is logged; when a report class (an
 * activity) is set, the app is restarted on it through ActivityRestarter, otherwise the handler
 * that was the default before this one takes over. A crash within the first seconds after the
 * process started also goes to that handler, so a crash at start cannot restart the app in a loop.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashReporter";

    private static final CrashReporter INSTANCE = new CrashReporter();

    /**
     * Crashes this soon after the process started are not answered with a restart.
     */
    private static final long MIN_UPTIME_FOR_RESTART_MS = 10000L;

    private final Thread.UncaughtExceptionHandler previousHandler;

    private volatile Class<?> reportClass;

    private CrashReporter() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void setReportClass(Class<?> reportClass) {
        this.reportClass = reportClass;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.error(TAG, "Uncaught exception in thread " + thread.getName(), throwable);

        Class<?> target = reportClass;
        long uptime = SystemClock.uptimeMillis() - Process.getStartUptimeMillis();
        if (target != null && uptime >= MIN_UPTIME_FOR_RESTART_MS) {
            ActivityRestarter.restartActivity(target);
        } else if (previousHandler != null && previousHandler != this) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
