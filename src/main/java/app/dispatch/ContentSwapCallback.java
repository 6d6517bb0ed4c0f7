package app.dispatch;

import android.net.Uri;

import androidx.annotation.NonNull;

import app.sync.CloudSyncAdapter;
import app.tasks2.TargetCallback;

import com.google.android.gms.tasks.OnFailureListener;
import com.lanvilor.activities.authenticator.EnterPasswordEditActivity;
import com.lanvilor.activities.authenticator.SetPasswordEditActivity;
import com.lanvilor.client.CloudFile;
import com.lanvilor.controllers.SmartLockController;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;

import java.util.HashSet;
import java.util.Set;

/**
 * One callback object for several interfaces; kind picks the branch and target must have the type
 * that branch casts to.
 */
public final class ContentSwapCallback implements TargetCallback, OnFailureListener, BatchOperation.BatchCallback {
    public final Object target;
    public final int kind;

    public ContentSwapCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Kind 2: a failed password login on EnterPasswordEditActivity. Any other kind: a failure
     * broadcast on SetPasswordEditActivity clears the error and refocuses the password field.
     */
    @Override
    public void accept(Object object) {
        switch (this.kind) {
            case 2:
                EnterPasswordEditActivity.onLoginFailed((EnterPasswordEditActivity) this.target, (EnterPasswordEditActivity) object);
                return;
            default:
                SetPasswordEditActivity.focusPasswordField((SetPasswordEditActivity) this.target, (SetPasswordEditActivity) object);
                return;
        }
    }

    /**
     * The connection check of SmartLockController.onCreate failed.
     */
    @Override
    public void onFailure(@NonNull Exception exception) {
        SmartLockController.forwardConnectionFailure((SmartLockController) this.target, exception);
    }

    /**
     * Kind 5: one downloaded CloudFile; its parent listing, the downloads, search category 0 and
     * the media store are notified. Other kinds: a set of parent folder ids whose contents changed.
     */
    @Override
    public void onChanged(HashSet uris) {
        switch (this.kind) {
            case 5: {
                CloudFile cloudFile = (CloudFile) this.target;
                uris.add(CloudContract.FolderUris.getFolderContentsUri(cloudFile.getParentId()));
                uris.add(CloudContract.Downloads.getDownloadsUri());
                uris.add(CloudContract.Files2.getSearchCategoryUri(0L));
                uris.add(CloudContract.FolderUris.getMediaStoreUri());
                return;
            }
            default:
                CloudSyncAdapter.collectContentUris((Set) this.target, (HashSet<Uri>) uris);
                return;
        }
    }
}
