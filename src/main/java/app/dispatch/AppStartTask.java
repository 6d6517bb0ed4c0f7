/*
 * Stateless singleton Task whose run calls MainDispatcher.onAppStart; safeExecute hands it to
 * SafeTaskRunner, the lifecycle hooks do nothing, and handleError rethrows the error wrapped in
 * RuntimeException.
 */
package app.dispatch;

import app.tasks2.Task;

public final class AppStartTask implements Task {
    public static final AppStartTask INSTANCE = new AppStartTask();

    @Override // app.tasks2.Task
    public void onBeforeStart() {
    }

    @Override // app.tasks2.Task
    public void onComplete() {
    }

    @Override // app.tasks2.Task
    public void onFinished() {
    }

    @Override // app.tasks2.Task
    public void handleError(Throwable error) {
        throw new RuntimeException(error);
    }

    @Override // app.tasks2.Task
    public final void run() {
        // Calls MainDispatcher.onAppStart.
        MainDispatcher.onAppStart();
    }

    @Override // app.tasks2.Task
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }

    /**
     * Private, so INSTANCE stays the only instance.
     */
    private AppStartTask() {
    }
}
