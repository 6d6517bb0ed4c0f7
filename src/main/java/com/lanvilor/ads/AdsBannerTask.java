/*
 * Bundles several unrelated deferred actions into one Task and picks the action by the kind code
 * fixed at construction, casting payload and extra to the types that action needs. Kind 0 reports
 * a failed banner load for a container. Kind 1 runs a queued task on its queue, and kind 2
 * forwards a folder-selection result. Kind 3 routes a permission request to a callback, and any
 * other value queues local-file work for a books service. Every kind shares the same handling:
 * errors are rethrown wrapped in RuntimeException, and safeExecute hands the task to
 * SafeTaskRunner.
 */
package com.lanvilor.ads;

import app.async.QueuedTask;
import app.async.TaskQueue;
import app.async.Threads;
import app.dispatch.CallbackTask;
import lang.Values;
import permission.PermissionDispatcher;
import app.sync2.SyncTask;
import app.tasks2.Task;

import android.content.Intent;
import android.view.ViewGroup;

import com.lanvilor.activities.authenticator.SwitchableTask;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.services.BooksManagerService;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.UserUtils;

import java.io.File;

public final class AdsBannerTask implements Task {
    /**
     * Second argument of the action, and its type depends on kind. It is null when the task is
     * built through the single-argument constructor.
     */
    public final Object extra;
    public final Object payload;
    /**
     * Selects the branch in run(). Any value outside 0 to 3 takes the default branch, so a
     * mistyped kind silently becomes the books-service action.
     */
    public final int kind;

    public AdsBannerTask(Object payload, Object adObserver, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.extra = adObserver;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final ViewGroup adView = (ViewGroup) payload;
                Values.check(extra);
                BannerManager.onBannerLoadFailed(adView);
                return;
            case 1:
                TaskQueue.execute((TaskQueue) payload, (QueuedTask) extra);
                return;
            case 2:
                ContentsLogic.handleSelectFolderResult((ContentsLogic) payload, (Intent) extra);
                return;
            case 3:
                final String permission = (String) payload;
                final PermissionDispatcher.PermissionCallback callback = (PermissionDispatcher.PermissionCallback) extra;
                // The disclosure path is taken only when the permission is exactly the disclosure
                // literal and the user still needs disclosure. Any other permission, or that one
                // when no disclosure is required, goes to CallbackTask as a one-element array.
                if (!permission.equals("forshared.permission.DISCLOSURE_REQUIREMENT") || !UserUtils.isDisclosureRequired()) {
                    String[] permissions = { permission };
                    Threads.runOrPost(new CallbackTask(callback, permissions, 3));
                } else {
                    // SwitchableTask receives only the callback; the permission string is not
                    // passed on.
                    Threads.runOrPost(new SwitchableTask(callback, 1));
                }
                return;
            // Here payload must be a BooksManagerService and extra a File, or the casts fail with
            // ClassCastException.
            default:
                final BooksManagerService service = (BooksManagerService) payload;
                File targetFile = (File) extra;
                // isIndexableFile is called with false. Only files it accepts are logged and
                // passed to removeLocalFile, together with a SyncTask for the same service and
                // file.
                if (BooksManagerService.isIndexableFile(targetFile, false)) {
                    Log.debug("BooksManagerService", "Create item: " + targetFile.getAbsolutePath());
                    FileProcessor.removeLocalFile(targetFile, true, new SyncTask(service, false, targetFile));
                }
        }
    }

    /**
     * Shortcut for kind 0, used to report a failed banner load for adView. The observer slot is
     * left null.
     */
    public AdsBannerTask(ViewGroup adView) {
        this(adView,  null, 0);
    }

    @Override
    public void handleError(Throwable e) {
        // Every kind wraps the error in an unchecked RuntimeException, so the failure propagates
        // out of handleError instead of being swallowed.
        switch (kind) {
            case 0:
                throw new RuntimeException(e);
            case 1:
                throw new RuntimeException(e);
            case 2:
                throw new RuntimeException(e);
            case 3:
                throw new RuntimeException(e);
            default:
                throw new RuntimeException(e);
        }
    }

    @Override
    public void onBeforeStart() {}

    @Override
    public void onComplete() {}

    @Override
    public void onFinished() {}

    @Override
    public void safeExecute() {
        switch (kind) {
            case 0:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
            case 1:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
            case 2:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
            case 3:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
            default:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
        }
    }
}
