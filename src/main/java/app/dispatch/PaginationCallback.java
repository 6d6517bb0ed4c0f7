package app.dispatch;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.sync.CloudSyncAdapter;
import app.tasks2.TargetCallback;

import com.google.android.gms.tasks.OnFailureListener;
import com.lanvilor.activities.authenticator.AuthenticatorActivity;
import com.lanvilor.client.CloudItem;
import com.lanvilor.controllers.SmartLockController;
import com.lanvilor.fragments.TrashFragment;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.syncadapter.SyncService;

import java.util.HashSet;

/**
 * One callback object for several interfaces; kind picks the branch and target must have the type
 * that branch casts to.
 */
public final class PaginationCallback implements TargetCallback, OnFailureListener, BatchOperation.BatchCallback,
        SwipeRefreshLayout.OnRefreshListener {
    public final Object target;
    public final int kind;

    public PaginationCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * An authentication failure on AuthenticatorActivity: the progress is hidden, the error shown
     * and the failure tracked.
     */
    @Override
    public void accept(Object object) {
        AuthenticatorActivity.onSmartLockDone((AuthenticatorActivity) this.target, (AuthenticatorActivity) object);
    }

    /**
     * The sign-in request of SmartLockController.requestSignin failed.
     */
    @Override
    public void onFailure(@NonNull Exception exception) {
        SmartLockController.forwardSignInFailure((SmartLockController) this.target, exception);
    }

    /**
     * Pull to refresh on the trash list.
     */
    @Override
    public void onRefresh() {
        TrashFragment.refreshTrash((TrashFragment) this.target);
    }

    /**
     * Kind 5: a CloudItem whose invites were made; its parent's contents and subfolders are notified,
     * and the invites are sent.
     * Other kinds: a set of refreshed parent folder ids.
     */
    @Override
    public void onChanged(HashSet uris) {
        switch (this.kind) {
            case 5: {
                CloudItem item = (CloudItem) this.target;
                uris.add(CloudContract.FolderUris.getFolderContentsUri(item.getParentId()));
                uris.add(CloudContract.Folders.getSubfoldersUri(item.getParentId()));
                // The new invites go to the server with the changes (PendingInviteSender).
                SyncService.uploadChangesDeferred();
                return;
            }
            default:
                CloudSyncAdapter.notifySyncFolders((HashSet) this.target, uris);
                return;
        }
    }
}
