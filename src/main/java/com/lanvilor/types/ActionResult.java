/*
 * Outcome values for an action request; of maps true to SUCCESS and false to FAIL, and doIfSuccess
 * submits the wrapped task to SafeTaskRunner only when this is SUCCESS.
 */
package com.lanvilor.types;

import app.async.TaskWrapper;
import app.async.Threads;

import android.support.v4.media.SafeTaskRunner;

import app.tasks2.Task;

/**
 * Represents an answer to a request for an action
 */
public enum ActionResult {
    NONE, SUCCESS, DISABLED, SKIP, FAIL;

    public static ActionResult of(boolean success) {
        return success ? SUCCESS : FAIL;
    }

    public void doIfSuccess(Task task) {
        if (this == SUCCESS) {
            int zero = Threads.ZERO;
            SafeTaskRunner.execute(TaskWrapper.wrap(task));
        }
    }
}
