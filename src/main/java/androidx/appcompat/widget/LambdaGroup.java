/*
 * Provides one object that can act as any of six callback types, each forwarding to a static
 * method of the class captured in target. run and onFailure branch on kind, while the other four
 * methods ignore it and always cast target to one fixed type. A target that does not match the
 * method or kind fails with ClassCastException.
 */
package androidx.appcompat.widget;

import android.app.Activity;
import android.net.Uri;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import app.share.SearchUsersFragment;
import app.tasks2.TargetCallback;
import app.tasks2.ValueCallable;

import com.google.android.gms.tasks.OnFailureListener;
import com.lanvilor.CloudActivity;
import com.lanvilor.activities.SearchActivity;
import com.lanvilor.client.SourceItem;
import com.lanvilor.controllers.SmartLockController;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.social.GoogleSignInProvider;
import com.lanvilor.types.KeyedValue;
import com.lanvilor.views.booksettings.BookSettingsController;

import java.util.HashSet;

import tracking.UploadTracker;

/**
 * The project's merged lambdas of several interfaces (an R8 lambda group standing in a library
 * package): kind selects the body, target is the captured object.
 */
public final class LambdaGroup implements Runnable, Toolbar.OnMenuItemClickListener, ValueCallable,
        OnFailureListener, BatchOperation.BatchCallback, TargetCallback {
    public final Object target;
    public final int kind;

    public LambdaGroup(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kinds 4, 5 and 7 have a body here; any other kind throws, even one that is valid
        // for onFailure.
        switch (kind) {
            // Three seconds after the views are bound, CloudActivity asks for the install referrer.
            case 4: {
                CloudActivity activity = (CloudActivity) target;
                CloudActivity.initReferrer(activity, activity);
                return;
            }
            case 5:
                SearchActivity.applySearchQuery((SearchActivity) target);
                return;
            // Upload progress: the upload notification follows it.
            case 7:
                UploadTracker.update((UploadInfo) target);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return SearchUsersFragment.onShareMenuItem((SearchUsersFragment) target, item);
    }

    @Override
    public Object call() {
        // kind is ignored; the result is the captured value's string form.
        return ((KeyedValue) target).toString();
    }

    @Override
    public void onFailure(Exception exception) {
        // Kind 2 goes to SmartLockController, and kind 6 or any other kind, including ones run
        // rejects, is treated as GoogleSignInProvider.
        switch (kind) {
            case 2:
                SmartLockController.forwardSaveFailure((SmartLockController) target, exception);
                return;
            case 6:
            default:
                ((GoogleSignInProvider) target).reportError(exception);
                return;
        }
    }

    /**
     * The contents and the subfolders of the synced folder are notified.
     */
    @Override
    public void onChanged(HashSet<Uri> uris) {
        // The caller's set is extended rather than replaced, and a uri that is already present is
        // not added twice.
        SourceItem folder = (SourceItem) target;
        uris.add(CloudContract.FolderUris.getFolderContentsUri(folder.getSourceId()));
        uris.add(CloudContract.Folders.getSubfoldersUri(folder.getSourceId()));
    }

    @Override
    public void accept(Object activity) {
        // The argument passed to accept must be a FragmentActivity, or the cast throws.
        BookSettingsController.showSettingsDialog((BookSettingsController) target, (FragmentActivity) activity);
    }
}
