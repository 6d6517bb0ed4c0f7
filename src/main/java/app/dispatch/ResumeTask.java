/*
 * Runs one of three resume actions chosen by kind, on whatever thread runs the task. Kind 0 posts
 * SplashStartTask to the main thread, and kind 1 starts DownloadController's directory watch.
 * Every other kind handles a removed account. Each kind needs a matching target type, because the
 * casts are unchecked.
 */
package app.dispatch;

import android.content.Intent;

import app.async.Threads;
import app.api.DownloadController;
import app.tasks2.Task;

import com.lanvilor.SplashActivity;
import com.lanvilor.ads.AdsUiTask;
import com.lanvilor.receivers.AccountsChangedReceiver;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.AccountDataCleaner;

public final class ResumeTask implements Task {
    public final Object target;
    public final int kind;

    public ResumeTask(Object target, int kind) {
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
                Threads.postToMain(new SplashStartTask(activity));
                return;
            case 1:
                DownloadController.startDirWatch((DownloadController) this.target);
                return;
            default:
                AccountsChangedReceiver receiver = (AccountsChangedReceiver) this.target;
                // The account-removal steps run in this order: log out, clear account data off the
                // UI thread, send a local removal broadcast, then schedule an ads task with no
                // delay and no callback.
                Api.getInstance().logout();
                PackageUtils.runInNotUIThread(AccountDataCleaner.INSTANCE);
                PackageUtils.getLocalBroadcastManager().sendBroadcast(new Intent("AccountsChangedReceiver.BROADCAST_ACC_REMOVED"));
                Threads.scheduleWithCallback(new AdsUiTask(receiver, 3), null, 0L);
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
