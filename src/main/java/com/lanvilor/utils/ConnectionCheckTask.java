/*
 * A task that carries an attempt counter and an attempt limit. When run, it passes both to
 * ConnectivityMonitor.checkConnectedState, which may schedule a new instance with the counter one
 * higher. An error passed to handleError is rethrown wrapped in a RuntimeException.
 */
package com.lanvilor.utils;

import app.tasks2.Task;

public final class ConnectionCheckTask implements Task {

    public final int attempt;

    public final int maxAttempts;

    public ConnectionCheckTask(int attempt, int maxAttempts) {
        this.attempt = attempt;
        this.maxAttempts = maxAttempts;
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
        ConnectivityMonitor.checkConnectedState(this.attempt, this.maxAttempts);
    }
}
