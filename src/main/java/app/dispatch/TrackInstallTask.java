/*
 * Stateless singleton Task that reports the install through MainDispatcher when run. safeExecute
 * hands it to SafeTaskRunner, the lifecycle hooks do nothing, and handleError rethrows the error
 * wrapped in RuntimeException.
 */
package app.dispatch;

import app.tasks2.Task;

public final class TrackInstallTask implements Task {
    public static final TrackInstallTask INSTANCE = new TrackInstallTask();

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
        // Calls MainDispatcher.trackInstall.
        MainDispatcher.trackInstall();
    }

    @Override // app.tasks2.Task
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }

    /**
     * Private, so INSTANCE is the only instance.
     */
    private TrackInstallTask() {
    }
}
