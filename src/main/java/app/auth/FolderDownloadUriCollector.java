package app.auth;

import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;

import java.util.HashSet;

/**
 * Runs after a folder's download status was written: the listing that shows the folder, the
 * folder's own contents and the downloads list are notified.
 */
public final class FolderDownloadUriCollector implements BatchOperation.BatchCallback {
    public final CloudItem folder;

    public FolderDownloadUriCollector(CloudItem folder) {
        this.folder = folder;
    }

    @Override
    public void onChanged(HashSet uris) {
        if (folder.getParentId() != null) {
            uris.add(CloudContract.FolderUris.getFolderContentsUri(folder.getParentId()));
        }
        uris.add(CloudContract.FolderUris.getFolderContentsUri(folder.getSourceId()));
        uris.add(CloudContract.Downloads.getDownloadsUri());
    }
}
