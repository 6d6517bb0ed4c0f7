/*
 * Consumer whose kind picks the job: kind 0, the shared instance, logs a Throwable through
 * Threads.logError; any other kind runs a Task with safeExecute.
 */
package app.async;

import app.tasks2.Consumer;
import app.tasks2.Task;

public final class TaskErrorHandler implements Consumer {
    public static final TaskErrorHandler instance = new TaskErrorHandler(0);
    public final int kind;

    public TaskErrorHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) {
        // The object's type must match the kind (Throwable for 0, Task otherwise), or the cast
        // throws ClassCastException.
        switch (this.kind) {
            case 0:
                Threads.logError((Throwable) obj);
                return;
            default:
                ((Task) obj).safeExecute();
                return;
        }
    }
}
