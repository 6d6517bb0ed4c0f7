/*
 * Task posted by ConfigLoadCallback after a grant. run posts GrantedAction to the main thread,
 * then goes through AboutFragment.updateAfterConfigLoad for the callback's fragment. The lifecycle
 * hooks do nothing.
 */
package com.lanvilor.activities;

import app.async.Threads;
import privacy.GrantedAction;
import app.tasks2.Task;

public final class ConfigReloadTask implements Task {
    public final ConfigLoadCallback callback;
    @Override public void onComplete() {
    }

    @Override public void handleError(Throwable throwable) {
        // Errors are not swallowed; they are wrapped in RuntimeException and rethrown to the
        // caller.
        throw new RuntimeException(throwable);
    }

    @Override public void onFinished() {
    }

    @Override public void onBeforeStart() {
    }

    @Override
    public void run() {
        Threads.postToMain(GrantedAction.INSTANCE);
        AboutFragment.updateAfterConfigLoad(this.callback.fragment);
    }

    public ConfigReloadTask(ConfigLoadCallback callback) {
        this.callback = callback;
    }

    @Override public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
