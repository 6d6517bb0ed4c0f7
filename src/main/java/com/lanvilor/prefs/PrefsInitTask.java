/*
 * Stateless singleton task whose run builds the preference instances through
 * PrefsHolder.initPrefs. Its lifecycle hooks do nothing, and handleError rethrows the error
 * wrapped in a RuntimeException.
 */
package com.lanvilor.prefs;

import app.tasks2.Task;

public final class PrefsInitTask implements Task {

    public final static PrefsInitTask INSTANCE = new PrefsInitTask();

    private PrefsInitTask() {}

    @Override
    public void onBeforeStart() {}

    @Override
    public void onComplete() {}

    @Override
    public final void run() {
        PrefsHolder.initPrefs();
    }

    @Override
    public void handleError(final Throwable error) {
        throw new RuntimeException(error);
    }

    @Override
    public void onFinished() {}

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
