/*
 * Wraps a request to open a DjVu source as a Task: run passes the stored controller, source id and
 * reload flag to DjvuController.startOpenDjvu, and safeExecute hands the task to SafeTaskRunner.
 */
package com.lanvilor.reader.djvu;

import android.support.v4.media.SafeTaskRunner;

import app.tasks2.Task;

public final class DjvuLoadTask implements Task {

    public final DjvuController controller;
    public final String sourceId;
    public final boolean reload;

    public DjvuLoadTask(DjvuController controller, String sourceId, boolean reload) {
        this.controller = controller;
        this.sourceId = sourceId;
        this.reload = reload;
    }

    @Override
    public final void run() {
        DjvuController.startOpenDjvu(controller, sourceId, reload);
    }

    @Override
    public void safeExecute() { SafeTaskRunner.execute(this); }

    /**
     * Errors surface as an unchecked RuntimeException wrapping the cause.
     */
    @Override
    public void handleError(Throwable e) { throw new RuntimeException(e); }

    @Override
    public void onBeforeStart() { }

    @Override
    public void onComplete() { }

    @Override
    public void onFinished() { }
}
