/*
 * Carries a tracker and an enabled flag, and when run passes both to
 * AdsTrackerManager.updateStateResult. It holds no other state. Errors are rethrown wrapped in
 * RuntimeException, and safeExecute delegates to SafeTaskRunner.
 */
package com.lanvilor.ads;

import app.tasks2.Task;

public final class AdsTrackerTask implements Task {
    public final AdsTrackerProvider tracker;
    public final boolean enabled;

    public AdsTrackerTask(AdsTrackerProvider tracker, boolean enabled) {
        this.tracker = tracker;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        AdsTrackerManager.updateStateResult(tracker, enabled);
    }

    @Override
    public void handleError(Throwable e) {
        throw new RuntimeException(e);
    }

    @Override
    public void onBeforeStart() {}

    @Override
    public void onComplete() {}

    @Override
    public void onFinished() {}

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
