/*
 * Singleton task whose run() only calls AdsTrackerManager.getInstance, so executing it forces the
 * tracker manager to be created. OnBootReceiver schedules it after boot. Errors are rethrown
 * wrapped, and safeExecute delegates to SafeTaskRunner.
 */
package com.lanvilor.ads;

import app.tasks2.Task;

public final class AdsTrackerInitTask implements Task {
    public static final AdsTrackerInitTask INSTANCE = new AdsTrackerInitTask();

    @Override
    public void handleError(Throwable e) {
        throw new RuntimeException(e);
    }

    private AdsTrackerInitTask() {}

    @Override
    public void onBeforeStart() {}

    @Override
    public void onComplete() {}

    @Override
    public void onFinished() {}

    @Override
    public final void run() {
        AdsTrackerManager.getInstance();
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
