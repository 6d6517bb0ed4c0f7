/*
 * A BatchOperation callback that adds URIs to the set it is handed. Mode 0 adds the users,
 * permissions and feed view URIs; any other mode adds the trash folders URI. MODE_ZERO and
 * MODE_ONE are shared preset instances of the two modes.
 */
package app.sync2;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;

import java.util.HashSet;

public final class FileUriCollector implements BatchOperation.BatchCallback {
    public static final FileUriCollector MODE_ONE = new FileUriCollector(1);
    public static final FileUriCollector MODE_ZERO = new FileUriCollector(0);
    public final int mode;

    public FileUriCollector(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onChanged(HashSet collector) {
        switch (this.mode) {
            case 0:
                collector.add(CloudContract.Users.getUsersUri());
                collector.add(CloudContract.Permissions.getPermissionsUri());
                collector.add(CloudContract.FeedView.getFeedViewUri());
                return;
            default:
                collector.add(CloudContract.TrashUris.getTrashFoldersUri());
                return;
        }
    }
}
