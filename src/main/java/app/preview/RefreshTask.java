/*
 * Task that redraws a library fragment's banners. run counts new notifications and calls
 * updateBanners while holding the fragment's lock, so runs on one fragment do not overlap;
 * `forced` is passed through unchanged. safeExecute hands the task to SafeTaskRunner, and any
 * error reported through handleError is rethrown wrapped in a RuntimeException.
 */
package app.preview;

import android.app.Activity;
import android.support.v4.media.SafeTaskRunner;

import app.tasks2.Task;

import com.lanvilor.platform.NotificationProcessor;

public final class RefreshTask implements Task {

    public final LibraryFragment fragment;
    public final Activity activity;
    public final boolean forced;

    public RefreshTask(LibraryFragment fragment, Activity activity, boolean forced) {
        this.fragment = fragment;
        this.activity = activity;
        this.forced = forced;
    }

    @Override
    public void safeExecute() {
        SafeTaskRunner.execute(this);
    }

    @Override
    public void onBeforeStart() {
    }

    @Override
    public final void run() {
        synchronized (fragment.lock) {
            fragment.updateBanners(activity, forced, NotificationProcessor.countNewNotifications(true));
        }
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void handleError(final Throwable ex) {
        throw new RuntimeException(ex);
    }
}
