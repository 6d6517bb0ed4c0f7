/*
 * Singleton task that updateConnectedState passes to the debouncer. When run, it schedules a
 * ConnectionCheckTask with attempt 0 and limit 0. With a limit of 0 the check never retries, so a
 * disconnected result stores NONE at once.
 */
package com.lanvilor.utils;

import app.async.Threads;
import app.tasks2.Task;

public final class DelayedConnectionCheckTask implements Task {

    public static final DelayedConnectionCheckTask INSTANCE = new DelayedConnectionCheckTask();

    private DelayedConnectionCheckTask() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }

    @Override
    public void handleError(Throwable e) {
        throw new RuntimeException(e);
    }

    @Override
    public void onBeforeStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public final void run() {
        // Reading the field triggers ConnectivityMonitor's static initialization.
        int monitorInit = ConnectivityMonitor.CLASS_INIT;
        // The delay expression works out to 0 ms.
        Threads.executeDelayed(new ConnectionCheckTask(0, 0), 0 * 10000L);
    }
}
