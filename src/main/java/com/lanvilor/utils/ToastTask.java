/*
 * A task that shows a toast with its stored text and duration, using the application context so it
 * does not need an activity. An error passed to handleError is rethrown wrapped in a
 * RuntimeException.
 */
package com.lanvilor.utils;

import android.widget.Toast;

import app.tasks2.Task;

public final class ToastTask implements Task {

    public final String text;

    public final int duration;

    public ToastTask(String text, int duration) {
        this.text = text;
        this.duration = duration;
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
    public void onFinished() {
    }

    @Override
    public final void run() {
        Toast.makeText(AppContext.getApplication(), this.text, this.duration).show();
    }
}
