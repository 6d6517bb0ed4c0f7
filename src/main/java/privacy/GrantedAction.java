/*
 * Singleton task that asks the shared AdsTrackerManager to re-evaluate its state. safeExecute
 * hands it to SafeTaskRunner, and any error passed to handleError is rethrown unchecked.
 */
package privacy;

import app.tasks2.Task;

import com.lanvilor.ads.AdsTrackerManager;

/**
 * Re-evaluates the ad trackers once the data-collection (disclosure) permission was granted.
 */
public final class GrantedAction implements Task {
    /**
     * Holds no state, so one shared instance serves every run; the private constructor keeps it
     * the only one.
     */
    public static final GrantedAction INSTANCE = new GrantedAction();

    private GrantedAction() {
    }

    @Override
    public void run() {
        AdsTrackerManager.getInstance().updateState();
    }

    @Override
    public void handleError(Throwable e) {
        // Wrapping the error makes the failure surface instead of being ignored.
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
