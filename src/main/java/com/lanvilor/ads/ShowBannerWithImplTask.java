/*
 * Last deferred step of showing a banner. checkAndShowBanner posts it once ads are enabled, and it
 * calls BannerManager.showWithImpl, which hands context, container and flow to the loaded
 * implementation with null config and observer. Errors are rethrown wrapped in RuntimeException,
 * and safeExecute delegates to SafeTaskRunner.
 */
package com.lanvilor.ads;

import android.content.Context;
import android.view.ViewGroup;

import app.tasks2.Task;

import com.lanvilor.ads.types.BannerFlowType;

public final class ShowBannerWithImplTask implements Task {
    public final BannerManager manager;
    public final Context context;
    public final ViewGroup group;
    public final BannerFlowType type;

    public ShowBannerWithImplTask(BannerManager manager, Context context, ViewGroup group, BannerFlowType type) {
        this.manager = manager;
        this.context = context;
        this.group = group;
        this.type = type;
    }

    @Override
    public final void run() {
        BannerManager.showWithImpl(manager, context, group, type);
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
