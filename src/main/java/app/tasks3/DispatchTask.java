/*
 * Runs a Runnable adapter whose kind selects one single-step action on the stored target:
 * thumbnail reload, ripple redraw, stepper advance, settings error callback, folder display,
 * wrapped-task execution, upload count refresh, delayed rescan, or opening a URI in another app.
 * Kind 3, as well as 0 and any unlisted value, falls to the default thumbnail reload. The target
 * must match the type that the chosen kind casts it to.
 */
package app.tasks3;

import app.async.TaskWrapper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import app.preview.UploadingFragment;

import com.andexert.library.RippleView;
import com.artifex.mupdf.viewer.Stepper;
import com.facebook.internal.FetchedAppSettingsManager;
import com.lanvilor.app.SelectFolderActivity;
import com.lanvilor.services.BooksScanningService;
import com.lanvilor.utils.IntentUtils;
import com.lanvilor.views.ThumbnailView;

import java.util.List;

public final class DispatchTask implements Runnable
{
    public final int kind;
    public final Object target;

    public DispatchTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final void run() {
        switch(kind){
        default:
            ThumbnailView.reloadThumbnail((ThumbnailView)target);
            return;

        case 1:
            RippleView rippleview = (RippleView)target;
            rippleview.invalidate();
            return;

        case 2:
            Stepper.step((Stepper)target);
            return;

        case 4:
        {
            // Only signals failure to the callback; no settings are fetched or passed.
            FetchedAppSettingsManager.FetchedAppSettingsCallback callback = (FetchedAppSettingsManager.FetchedAppSettingsCallback)target;
            FetchedAppSettingsManager manager = FetchedAppSettingsManager.INSTANCE;
            callback.onError();
            return;
        }

        case 5:
            SelectFolderActivity.showFolderContent((SelectFolderActivity)target);
            return;

        case 6:
        {
            TaskWrapper wrapper = (TaskWrapper)target;
            android.support.v4.media.SafeTaskRunner.execute(wrapper);
            return;
        }

        case 7:
            UploadingFragment.refreshUploadCounts((UploadingFragment)target);
            return;

        case 8:
            BooksScanningService.delayedRescan((BooksScanningService)target);
            return;
        case 9:
            // Open the URI in another app, skipping this one and preferring the Play Store for market links
            final Uri uri = (Uri)this.target;
            String uriAuthority = uri.getAuthority();
            // A link counts as a market link if it has the store web host or the market scheme,
            // and only market links get the store-package preference below.
            boolean isMarket = TextUtils.equals("play.google.com", uriAuthority) ||
                    TextUtils.equals("market", uri.getScheme());
            Intent intent = com.lanvilor.utils.IntentUtils.createViewIntent(uri, null);
            PackageManager packageManager = com.lanvilor.utils.IntentUtils.getPackageManager();
            List<ResolveInfo> intentsList = packageManager.queryIntentActivities(intent, 0);
            String packageName = com.lanvilor.sdk.wrapper.utils.PackageUtils.getPackageName();
            // Drops this app's own handler, at most one entry, and breaks right after the removal
            // so the for-each iterator is not advanced over the changed list.
            for (ResolveInfo info : intentsList) {
                if (info.activityInfo != null && TextUtils.equals(packageName, info.activityInfo.packageName)) {
                    intentsList.remove(info);
                    break;
                }
            }
            // If no handler from another app remains, nothing is launched.
            if (intentsList.size() > 0) {
                ResolveInfo resolveInfo = null;
                if (isMarket) {
                    // The com.android.vending entry wins and ends the search; otherwise the last
                    // default-flagged entry seen is kept. For example, [browser marked default,
                    // vending] picks vending, and [browser marked default, other] picks browser.
                    for (ResolveInfo info : intentsList) {
                        String pkg = info.activityInfo.packageName;
                        if (TextUtils.equals(pkg, "com.android.vending")) {
                            resolveInfo = info;
                            break;
                        } else if (info.isDefault) {
                            resolveInfo = info;
                        }
                    }
                }
                // Non-market links, and market links with neither a store nor a default match, use
                // the first remaining handler.
                if (resolveInfo == null) {
                    resolveInfo = intentsList.get(0);
                }
                ActivityInfo ai = resolveInfo.activityInfo;
                // Names the chosen activity explicitly, so the launch targets that package and
                // class rather than a fresh resolution.
                ComponentName cmpName = new ComponentName(ai.packageName, ai.name);
                IntentUtils.startUri(uri, null, cmpName);
            }
            return;
        }
    }
}
