package app.dispatch;

import app.async.Threads;
import app.tasks2.Task;

import com.lanvilor.SplashActivity;

/**
 * Last step of splash startup, after ResumeTask kind 0.
 */
public final class SplashStartTask implements Task {
    public final SplashActivity activity;

    public SplashStartTask(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }

    @Override
    public void onBeforeStart() {
    }

    @Override
    public final void run() {
        SplashActivity splashActivity = this.activity;
        // Posted in this order: first the callback that starts CloudActivity_ with the splash
        // intent, then the one that finishes the splash screen.
        Threads.postIfNotNull(splashActivity, new TaskCallback(splashActivity, 0));
        Threads.postIfNotNull(splashActivity, SplashFinishTask.instance);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void handleError(Throwable throwable) {
        throw new RuntimeException(throwable);
    }
}
