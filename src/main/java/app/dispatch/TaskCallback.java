/*
 * Implements several unrelated callback interfaces on one class that holds a target and an integer
 * kind. Each callback method casts the target to the type it expects. accept and onChanged switch
 * on kind. then ignores the target, while onMenuItemClick, onOutlinePageClicked and onSuccess
 * always use one fixed target type. So each instance must be built with the target type that
 * matches the callback it will receive.
 */
package app.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;

import app.preview.BaseDetailsFragment;
import app.preview.DetailsPreviewFragment;
import app.preview.FilePreviewFragment;
import app.sync.CloudSyncAdapter;
import app.tasks2.TargetCallback;
import text.StringBuilders;

import com.lanvilor.CloudActivity_;
import com.lanvilor.SplashActivity;
import com.lanvilor.activities.ChapterActivity;
import com.lanvilor.client.CloudItem;
import com.lanvilor.controllers.SmartLockController;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.reader.OutlineAdapter;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.AppContext;
import com.google.android.gms.auth.api.identity.SavePasswordResult;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class TaskCallback implements TargetCallback, OutlineAdapter.ICallback, Continuation,
        Toolbar.OnMenuItemClickListener, BatchOperation.BatchCallback, OnSuccessListener {
    public final Object target;
    public final int kind;

    @Override
    public void accept(Object obj) {
        switch (this.kind) {
            case 0: {
                // Kind 0 relaunches the splash intent as CloudActivity_. The class is changed on
                // the same Intent object, so its extras and data carry over, and the activity
                // passed in starts it.
                Activity splash = (SplashActivity) this.target;
                Activity activity = (SplashActivity) obj;
                Intent intent = splash.getIntent();
                intent.setClassName(AppContext.getApplication(), CloudActivity_.class.getName());
                // start without a transition animation
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
                return;
            }
            default: {
                FilePreviewFragment fragment = (FilePreviewFragment) this.target;
                // Any other kind restarts the fragment's loader with null arguments and the
                // fragment as its callbacks, then forces a load.
                LoaderManager.getInstance(fragment).restartLoader(fragment.getLoaderId(), null, fragment).forceLoad();
                return;
            }
        }
    }

    @Override
    public void onChanged(HashSet set) {
        switch (this.kind) {
            // Kind 5 adds two URIs built from the item's parent id. Any other kind collects
            // content URIs from the stored set through CloudSyncAdapter.
            case 5:
                CloudItem item = (CloudItem) this.target;
                set.add(CloudContract.FolderUris.getFolderContentsUri(item.getParentId()));
                set.add(CloudContract.Folders.getSubfoldersUri(item.getParentId()));
                return;
            default:
                CloudSyncAdapter.collectContentUris((Set) this.target, set);
                return;
        }
    }

    @Override
    public Object then(Task pendingTask) {
        boolean completed;
        // On success the report file is deleted and true is returned, even if the deletion fails.
        // On failure the exception is logged and false is returned, so the result only says
        // whether the report was enqueued.
        if (pendingTask.isSuccessful()) {
            CrashlyticsReportWithSessionId report = (CrashlyticsReportWithSessionId) pendingTask.getResult();
            Logger.getLogger().d(StringBuilders.create("Crashlytics report successfully enqueued to DataTransport: ").append(report.getSessionId()).toString());
            File file = report.getReportFile();
            if (file.delete()) {
                Logger.getLogger().d(StringBuilders.create("Deleted report file: ").append(file.getPath()).toString());
            } else {
                Logger.getLogger().w(StringBuilders.create("Crashlytics could not delete report file: ").append(file.getPath()).toString());
            }
            completed = true;
        } else {
            Logger.getLogger().e("Crashlytics report could not be enqueued to DataTransport", pendingTask.getException());
            completed = false;
        }
        return completed;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The target must be a DetailsPreviewFragment. Its options-menu handler decides, through
        // its return value, whether the click was consumed.
        BaseDetailsFragment fragment = (DetailsPreviewFragment) this.target;
        return fragment.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onOutlinePageClicked(int page) {
        Activity activity = (ChapterActivity) this.target;
        GoogleAnalyticsUtils.getInstance().sendEvent(GoogleAnalyticsUtils.TrackerName.APP_TRACKER, "Event", "Contents list", "Go to");
        // The launching activity receives the chosen page under result_selected_page with
        // RESULT_OK once this activity finishes.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result_selected_page", page));
        activity.finish();
    }

    @Override
    public void onSuccess(Object object) {
        // The target must be a SmartLockController, and the success value is cast to
        // SavePasswordResult.
        SmartLockController.forwardSaveResult((SmartLockController) this.target, (SavePasswordResult) object);
    }

    public TaskCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
