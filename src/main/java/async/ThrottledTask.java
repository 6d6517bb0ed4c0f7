package async;

import app.tasks2.Task;

/**
 * An action run at most once per interval under its id (see app.async.Threads.runThrottled); calls
 * inside the interval replace the pending one.
 */
public final class ThrottledTask implements Task {
    public final String id;
    public final Runnable action;
    public final long throttleMillis;

    public ThrottledTask(String id, Runnable action, long throttleMillis) {
        this.id = id;
        this.action = action;
        this.throttleMillis = throttleMillis;
    }

    @Override
    public void handleError(Throwable e) {
        throw new RuntimeException(e);
    }

    @Override
    public void onBeforeStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void run() {
        this.action.run();
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
