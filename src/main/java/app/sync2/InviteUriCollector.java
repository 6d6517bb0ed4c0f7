/*
 * A BatchOperation callback that adds URIs to the set it receives. Mode 0 adds the users,
 * permissions and feed view URIs. Any other mode adds the shares URI, the feed view URI and the
 * contents URI of one fixed folder. Since the target is a HashSet, adding a URI that is already
 * present has no effect.
 */
package app.sync2;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;

import java.util.HashSet;

public final class InviteUriCollector implements BatchOperation.BatchCallback {
    public static final InviteUriCollector MODE_ONE = new InviteUriCollector(1);
    public static final InviteUriCollector MODE_ZERO = new InviteUriCollector(0);
    public final int mode;

    public InviteUriCollector(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onChanged(HashSet changedUris) {
        // Any mode other than 0, including 1, takes the default branch.
        switch (this.mode) {
            case 0:
                changedUris.add(CloudContract.Users.getUsersUri());
                changedUris.add(CloudContract.Permissions.getPermissionsUri());
                changedUris.add(CloudContract.FeedView.getFeedViewUri());
                return;
            default:
                changedUris.add(CloudContract.Shares.getSharesUri());
                changedUris.add(CloudContract.FeedView.getFeedViewUri());
                // This is the same folder id that ShareOperations.deleteItem passes to
                // FileDatabase.setChildCount, so change both together.
                changedUris.add(CloudContract.FolderUris.getFolderContentsUri("ggFKXjP8"));
                return;
        }
    }
}
