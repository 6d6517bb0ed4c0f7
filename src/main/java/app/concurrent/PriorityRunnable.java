/*
 * Wraps a task so that its thread's priority is set to 0, Android's default, before the task runs.
 */
package app.concurrent;

import android.os.Process;

final class PriorityRunnable implements Runnable {


    PriorityRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(0);
        task.run();
    }

    private final Runnable task;
}
