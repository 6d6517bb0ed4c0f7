package app.async;

import app.dispatch2.CallbackRunnable;

/**
 * Runs its queued tasks one at a time, in submission order, on its own single worker thread.
 */
public final class TaskQueue {
    private final Threads.NamedScheduledExecutor executor;

    public TaskQueue(String name) {
        // One core thread that exits after 60 seconds idle, as for the named executors.
        this.executor = new Threads.NamedScheduledExecutor(1, name, 1, 60);
    }

    /**
     * Appends the task to the queue; CallbackRunnable kind 4 runs it through runTask.
     */
    public static void execute(TaskQueue queue, QueuedTask task) {
        queue.executor.execute(new CallbackRunnable(task, 4));
    }

    public static void runTask(QueuedTask task) {
        task.safeExecute();
    }
}
