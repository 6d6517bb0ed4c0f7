/*
 * A BatchOperation callback that adds one URI to the set it receives. Mode 0 adds the users URI,
 * and any other mode adds the trash files URI. MODE_ZERO and MODE_ONE are shared preset instances.
 */
package app.sync2;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;

import java.util.HashSet;

public final class FolderUriCollector implements BatchOperation.BatchCallback {
    public static final FolderUriCollector MODE_ONE = new FolderUriCollector(1);
    public static final FolderUriCollector MODE_ZERO = new FolderUriCollector(0);
    public final int mode;

    public FolderUriCollector(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onChanged(HashSet changedUris) {
        switch (this.mode) {
            case 0:
                changedUris.add(CloudContract.Users.getUsersUri());
                return;
            default:
                changedUris.add(CloudContract.TrashUris.getTrashFilesUri());
                return;
        }
    }
}
