/*
 * Batch callback whose work depends on mode. Mode 0 adds the search URIs and hands a selection
 * holding only sourceId to SelectedItemsTasks. Mode 1 marks the notification sourceId as seen. Any
 * other mode adds the folder contents URIs for the app root and for sourceId. URIs are added to
 * the very set passed into onChanged.
 */
package app.actions;

import android.net.Uri;

import com.lanvilor.SelectedItems;
import com.lanvilor.client.CloudNotification;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import app.sync.CloudSyncAdapter;

import java.util.HashSet;

public final class UriCollectorTask implements BatchOperation.BatchCallback {

    public final int mode;
    public final String sourceId;

    public UriCollectorTask(String sourceId, int mode) {
        this.mode = mode;
        this.sourceId = sourceId;
    }

    @Override
    public void onChanged(HashSet<Uri> uriSet) {
        UriCollectorTask uriCollectorTask = this;
        switch (mode) {
            case 0:
                String sourceIdVal = uriCollectorTask.sourceId;

                uriSet.add(CloudContract.Files2.getSearchUri());
                uriSet.add(CloudContract.Files2.getSearchCategoriesUri());

                SelectedItems selectedItems = new SelectedItems();
                selectedItems.addFile(sourceIdVal);
                // A new SelectedItems holding just this file is passed with a null second
                // argument.
                SelectedItemsTasks.runInBackground(selectedItems, null);
                break;
            case 1:
                SyncService.putNotificationStatus(uriCollectorTask.sourceId, CloudNotification.NotificationStatus.STATUS_SEEN.toString());
                break;
            default:
                int state = CloudSyncAdapter.STATE_NONE;
                Uri myFilesUri = CloudContract.FolderUris.getFolderContentsUri("app_root_folder_id");
                uriSet.add(myFilesUri);

                uriSet.add(CloudContract.FolderUris.getFolderContentsUri(uriCollectorTask.sourceId));
                // Reader builds also add the library feed and library name URIs to the set.
                if (PackageUtils.is4sharedReader()) {
                    uriSet.add(CloudContract.MyLibrary.getFeedViewUri());
                    uriSet.add(CloudContract.MyLibrary.getMyLibraryNameUri());
                }
                break;
        }
    }
}
