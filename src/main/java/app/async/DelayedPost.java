/*
 * Runnable that posts the wrapped task's runnable to the main handler after delayMillis when run.
 * postWithCallback runs it on the service queue.
 */
package app.async;

public final class DelayedPost implements Runnable {
    public final TaskWrapper task;
    public final long delayMillis;

    public DelayedPost(TaskWrapper task, long delayMillis) {
        this.task = task;
        this.delayMillis = delayMillis;
    }

    @Override
    public final void run() {
        Threads.getMainHandler().postDelayed(this.task.getRunnable(), this.delayMillis);
    }
}
