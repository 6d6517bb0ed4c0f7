package android.support.v4.media;

import app.tasks2.Task;

/**
 * The project's own "run a task safely" step, under the name its callers use: the task's hooks in
 * order, an error handed to the task itself, and onFinished always last.
 */
public final class SafeTaskRunner {

    private SafeTaskRunner() {
    }

    public static void execute(Task task) {
        try {
            task.onBeforeStart();
            task.run();
            task.onComplete();
        } catch (Throwable throwable) {
            task.handleError(throwable);
        } finally {
            task.onFinished();
        }
    }
}
