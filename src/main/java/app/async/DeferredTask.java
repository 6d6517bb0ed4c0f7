/*
 * Runnable that hands its task and delay to the TaskThrottle for its name when run.
 * Threads.runThrottled sends it through the service queue, so the enqueue happens on that thread.
 */
package app.async;

import app.tasks2.Task;

public final class DeferredTask implements Runnable {
    public final String name;
    public final Task task;
    public final long delay;

    public DeferredTask(String name, Task callback, long delay) {
        this.name = name;
        this.task = callback;
        this.delay = delay;
    }

    @Override
    public final void run() {
        TaskThrottle.getThrottle(this.name).enqueue(this.task, this.delay, false);
    }
}
