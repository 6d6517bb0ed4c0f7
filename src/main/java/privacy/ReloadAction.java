/*
 * Singleton task that makes the shared AdsTrackerManager re-evaluate its state. It runs through
 * SafeTaskRunner via safeExecute, and its lifecycle hooks do nothing.
 */
package privacy;

import app.tasks2.Task;

import com.lanvilor.ads.AdsTrackerManager;

/**
 * Re-evaluates the ad trackers after the data-collection choice was changed on the About screen.
 */
public final class ReloadAction implements Task {
    /**
     * Stateless, so one shared instance is enough; the private constructor stops any other from
     * being made.
     */
    public static final ReloadAction INSTANCE = new ReloadAction();

    private ReloadAction() {
    }

    @Override
    public void run() {
        AdsTrackerManager.getInstance().updateState();
    }

    @Override
    public void handleError(Throwable e) {
        // Rethrows any reported error as an unchecked exception rather than ignoring it.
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
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
