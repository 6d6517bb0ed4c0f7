/*
 * Runs one of several startup actions chosen by kind; the target type each kind needs is
 * different, and every cast is unchecked. Kind 0 posts an OnStartLoader built from the splash
 * intent and a ResumeTask of kind 0. Kinds 1 and 2 call static helpers, and kind 3 runs the target
 * as a Runnable. Any other kind fetches the referrer.
 */
package app.dispatch;

import app.async.Threads;
import app.dialogs.SortDialog;
import app.tasks2.Task;

import com.lanvilor.SplashActivity;
import com.lanvilor.ads.AdsTrackerManager;
import com.lanvilor.controllers.OnStartLoader;
import com.gms.ReferrerController;

public final class StartupTask implements Task {
    public final Object target;
    public final int kind;

    public StartupTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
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
        switch (this.kind) {
            case 0:
                SplashActivity activity = (SplashActivity) this.target;
                // When run, this ResumeTask posts SplashStartTask, which in turn posts
                // TaskCallback kind 0 to start CloudActivity_.
                ResumeTask resume = new ResumeTask(activity, 0);
                Threads.postToMain(new OnStartLoader(activity.getIntent(), resume));
                return;
            case 1:
                AdsTrackerManager.updateAllTrackersSafely((AdsTrackerManager) this.target);
                return;
            case 2:
                SortDialog.applyAndDismiss((SortDialog) this.target);
                return;
            case 3:
                ((Runnable) this.target).run();
                return;
            default:
                ReferrerController.fetchReferrer((ReferrerController) this.target);
                return;
        }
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
