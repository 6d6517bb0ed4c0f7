/*
 * Deferred step of BannerManager's preloadBanner overload that takes no config. It stores the
 * manager, flow, context and container, and when run calls BannerManager.reportMissingPreload.
 * That call only prepares the flow's config through AdsManager and logs that no preload provider
 * exists. Errors are rethrown wrapped in RuntimeException, and safeExecute delegates to
 * SafeTaskRunner.
 */
package com.lanvilor.ads;

import android.content.Context;
import android.view.ViewGroup;

import app.tasks2.Task;

import com.lanvilor.ads.types.BannerFlowType;

public final class ReportMissingPreloadTask implements Task {
    public final BannerManager manager;
    public final BannerFlowType type;
    public final Context context;
    public final ViewGroup group;

    public ReportMissingPreloadTask(BannerManager manager, BannerFlowType type, Context context, ViewGroup group) {
        this.manager = manager;
        this.type = type;
        this.context = context;
        this.group = group;
    }

    @Override
    public final void run() {
        BannerManager.reportMissingPreload(manager, type, context, group);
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
