/*
 * Deferred step of BannerManager.showBanner. It holds the manager, context, container and flow,
 * and when run calls BannerManager.checkAndShow. That call shows the banner through the
 * implementation when ads are enabled and hides the container otherwise. No config or observer is
 * carried; errors are rethrown wrapped, and safeExecute delegates to SafeTaskRunner.
 */
package com.lanvilor.ads;

import android.content.Context;
import android.view.ViewGroup;

import app.tasks2.Task;

import com.lanvilor.ads.types.BannerFlowType;

public final class CheckAndShowBannerTask implements Task {
    public final BannerManager manager;
    public final Context context;
    public final ViewGroup group;
    public final BannerFlowType type;

    public CheckAndShowBannerTask(BannerManager manager, Context context, ViewGroup group, BannerFlowType type) {
        this.manager = manager;
        this.context = context;
        this.group = group;
        this.type = type;
    }

    @Override
    public final void run() {
        BannerManager.checkAndShow(manager, context, group, type);
    }

    @Override
    public void handleError(Throwable e) {
        throw new RuntimeException(e);
    }

    @Override
    public void onBeforeStart() {}

    @Override
    public void onComplete() {}

    @Override
    public void onFinished() {}

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
