package com.lanvilor.sdk.wrapper.utils;

import android.os.Process;

/**
 * Runs a task of the shared background executor at background thread priority, so work queued
 * through PackageUtils.runInBackground does not compete with the UI thread.
 */
class BackgroundRunnable implements Runnable {
    private final Runnable runnable;

    BackgroundRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        runnable.run();
    }
}
