/*
 * Deferred step of BannerManager's showBanner overload that takes no config. When run, it calls
 * BannerManager.reportUnknown with the stored manager, flow, container and context. With ads
 * enabled, that prepares and logs the flow and marks the banner failed; otherwise it posts
 * ActionTask kind 3. Errors are rethrown wrapped, and safeExecute delegates to SafeTaskRunner.
 */
package com.lanvilor.ads;

import android.content.Context;
import android.view.ViewGroup;

import app.tasks2.Task;

import com.lanvilor.ads.types.BannerFlowType;

public final class ReportUnknownProviderTask implements Task{
    public final BannerManager manager;
    public final BannerFlowType type;
    public final ViewGroup group;
    public final Context context;

    public ReportUnknownProviderTask(BannerManager manager, BannerFlowType type, ViewGroup group, Context context) {
        this.manager = manager;
        this.type = type;
        this.group = group;
        this.context = context;
    }

    @Override
    public final void run() {
        BannerManager.reportUnknown(manager, type, group, context);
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
