package dispatch;

import app.tasks2.Task;

import com.lanvilor.ads.AdsBannerTask;

import permission.PermissionDispatcher;

/**
 * Task that hands a permission callback to the permission flow on behalf of an activity; kind
 * picks the permission.
 */
public final class CallbackRunnable implements Task {
    public final PermissionDispatcher.PermissionCallback callback;
    public final Object activity;
    public final int kind;

    public CallbackRunnable(PermissionDispatcher.PermissionCallback callback, Object activity, int kind) {
        this.callback = callback;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                // The data-collection disclosure permission goes through the ads permission path,
                // which grants at once when the disclosure was already accepted.
                new AdsBannerTask("forshared.permission.DISCLOSURE_REQUIREMENT", callback, 3).run();
                return;
            default:
                throw new IllegalArgumentException("Unknown kind " + kind);
        }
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
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
