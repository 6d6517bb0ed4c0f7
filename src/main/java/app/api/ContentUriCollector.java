/*
 * Batch callback that fills the set of changed URIs after a batch executes. Mode 0 adds the
 * downloads and search-category URIs, the library URIs when the reader package is running, and
 * each folder's contents URI, and it resyncs that folder's download status. Any other mode passes
 * the ids and the set to the cloud sync adapter.
 */
package app.api;

import app.sync.CloudSyncAdapter;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;

import java.util.HashSet;

public final class ContentUriCollector implements BatchOperation.BatchCallback {
    public final int mode;
    public final HashSet<String> sourceIds;

    public ContentUriCollector(HashSet<String> sourceIds, int mode) {
        this.mode = mode;
        this.sourceIds = sourceIds;
    }

    @Override
    public final void onChanged(HashSet uris) {
        switch (mode) {
        case 0:
            uris.add(CloudContract.Downloads.getDownloadsUri());
            uris.add(CloudContract.Files2.getSearchCategoriesUri());
            if (PackageUtils.is4sharedReader()) {
                uris.add(CloudContract.MyLibrary.getFeedViewUri());
                uris.add(CloudContract.MyLibrary.getMyLibraryNameUri());
            }
            // The ids come from a HashSet, so a folder shared by several files is notified and
            // resynced once.
            for (String sourceId : sourceIds) {
                uris.add(CloudContract.FolderUris.getFolderContentsUri(sourceId));
                SyncService.syncFolderDownloadStatus(sourceId, false);
            }
            break;
        default:
            CloudSyncAdapter.notifySyncFolders(sourceIds, uris);
        }
    }
}
