/*
 * Batch callback that adds one content URI to the set passed to onChanged. Kind 0 (ROOT) adds the
 * grouped history URI, and any other kind, such as OTHER with kind 1, adds the trash folders URI.
 */
package app.sync2;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;

import java.util.HashSet;

public final class ContractUriTask implements BatchOperation.BatchCallback {

    public static final ContractUriTask OTHER = new ContractUriTask(1);
    public static final ContractUriTask ROOT = new ContractUriTask(0);
    public final int kind;

    public ContractUriTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onChanged(HashSet uris) {
        switch (kind) {
            case 0: {
                uris.add(CloudContract.GroupedHistory.getGroupedHistoryUri());
                break;
            }
            default:
                uris.add(CloudContract.TrashUris.getTrashFoldersUri());
        }
    }
}
