/*
 * A BatchOperation callback that adds URIs to the set it receives. Mode 0 adds the permissions,
 * users and feed view URIs; any other mode adds the trash files URI. MODE_ZERO and MODE_ONE are
 * shared preset instances of the two modes.
 */
package app.sync2;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;

import java.util.HashSet;

public final class ShareUriCollector implements BatchOperation.BatchCallback {
    public static final ShareUriCollector MODE_ONE = new ShareUriCollector(1);
    public static final ShareUriCollector MODE_ZERO = new ShareUriCollector(0);
    public final int mode;

    public ShareUriCollector(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onChanged(HashSet collector) {
        switch (this.mode) {
            case 0:
                collector.add(CloudContract.Permissions.getPermissionsUri());
                collector.add(CloudContract.Users.getUsersUri());
                collector.add(CloudContract.FeedView.getFeedViewUri());
                return;
            default:
                collector.add(CloudContract.TrashUris.getTrashFilesUri());
                return;
        }
    }
}
