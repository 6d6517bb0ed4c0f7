/*
 * Routes callbacks from several listener interfaces to one handler per kind, through an object
 * that holds a kind code and a target whose type depends on that kind. Each callback casts target
 * to the type its kind expects, so a task built with a mismatched pair throws ClassCastException
 * only when that callback fires. Progress changes either go to the preview fragment or issue the
 * cancel-all menu action for a downloads list. Batch-change callbacks notify or collect content
 * URIs; for a selection they also post a selection event and start a folder sync. Menu clicks and
 * confirmations go to the preview and settings fragments.
 */
package app.dispatch;

import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.sync2.NotifyChangeController;
import events.BusProvider;
import callbacks.Invoker;
import com.artifex.mupdfdemo.ReaderViewMapper;
import com.lanvilor.SelectedItems;
import com.lanvilor.app.R;
import com.lanvilor.app.SettingsActivityFragment;
import com.lanvilor.client.CloudFile;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.fragments.DownloadingFragment;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.ContentUriMatcher;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.views.items.IProgressItem;
import events.ItemsSelectedEvent;

import java.util.HashSet;

/**
 * Event dispatching; the kind selects what is done with the target.
 */
public final class ActionDispatchTask implements Toolbar.OnMenuItemClickListener, ConfirmationDialog.ConfirmListener,
    BatchOperation.BatchCallback, IProgressItem.ProgressListener, Invoker.Supplier {

    /**
     * Chooses the branch in each callback; PreviewSwipeFragment.bindActions builds kind 0 for
     * toolbar menu clicks.
     */
    public final int kind;
    /**
     * Object the chosen branch casts and acts on; the field is final, but the object it points to
     * is not fixed.
     */
    public final Object target;

    public ActionDispatchTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onProgressChanged(IProgressItem item, IProgressItem.ProgressType type, IProgressItem.ProgressState state, String message, String detail) {
        // Any kind other than 4 treats target as a PreviewSwipeFragment.
        switch (kind) {
            default:
                PreviewSwipeFragment.onProgressUpdate((PreviewSwipeFragment)target, item, type, state, message, detail);
                break;
            case 4:
                // Kind 4 ignores every progress argument. It runs the cancel-all menu action over
                // the fragment's cursor with an empty selection, and does nothing while the
                // fragment has no cursor.
                DownloadingFragment f = (DownloadingFragment)target;
                ContentsCursor currentCursor = f.getCursor();
                if (currentCursor != null) {
                    ContentsLogic.getInstance().handleMenuAction(f.getActivity(), R.id.menu_cancel_all, currentCursor, new SelectedItems());
                }
                break;
        }
    }

    /**
     * The default branch notifies the uploaded file's contents URI at once and leaves uris
     * untouched; kinds 3 and 6 only add to the caller's set, which is changed in place.
     */
    @Override
    public void onChanged(HashSet uris) {
        switch (kind) {
            default:
                UploadInfo uploadInfo = (UploadInfo)target;
                NotifyChangeController.getInstance().notifyChange(CloudContract.Files2.getFileContentsUri(uploadInfo.getUploadId()));
                break;
            case 3:
                CloudFile cloudFile = (CloudFile)target;
                // One changed file adds four URIs: its parent folder's listing, the downloads
                // list, the search category built with id 0 and the media store view.
                uris.add(CloudContract.FolderUris.getFolderContentsUri(cloudFile.getParentId()));
                uris.add(CloudContract.Downloads.getDownloadsUri());
                uris.add(CloudContract.Files2.getSearchCategoryUri(0L));
                uris.add(CloudContract.FolderUris.getMediaStoreUri());
                break;
            case 6:
                SelectedItems selectedItems = (SelectedItems)target;
                uris.add(selectedItems.getUri());
                // The default reader URIs are added only when the package check returns true.
                if (PackageUtils.is4sharedReader()) {
                    ReaderViewMapper.addDefaultUris(uris);
                }

                BusProvider.getInstance().post(new ItemsSelectedEvent(selectedItems));
                // Starts empty so that the sync below is skipped when the selection has no URI.
                String sourceId = "";
                Uri selUri = selectedItems.getUri();
                if (selUri != null) {
                    // The folder id comes from the first non-empty query parameter, in the order
                    // camera_folder_id, copy_to, move_to, param_source_id. For example, a URI with
                    // both copy_to=A and move_to=B yields A. A missing parameter gives null, which
                    // TextUtils.isEmpty treats as empty.
                    String folderId = selUri.getQueryParameter("camera_folder_id");
                    if (TextUtils.isEmpty(folderId)) {
                        folderId = selUri.getQueryParameter("copy_to");
                        if (TextUtils.isEmpty(folderId)) {
                            folderId = selUri.getQueryParameter("move_to");
                            if (TextUtils.isEmpty(folderId)) {
                                folderId = selUri.getQueryParameter("param_source_id");
                                if (TextUtils.isEmpty(folderId)) {
                                    // Folder uris carry the source id as the second path segment
                                    int match = ContentUriMatcher.getInstance().match(selUri);
                                    // For any other match code, folderId stays empty and no sync
                                    // starts.
                                    if (match == 6 || match == 9 || match == 44 || match == 53) {
                                        folderId = selUri.getPathSegments().get(1);
                                    }
                                }
                            }
                        }
                    }

                    sourceId = folderId;
                }

                if (!TextUtils.isEmpty(sourceId)) {
                    // Asks SyncService for the chosen folder's contents, passing false as the
                    // second argument.
                    SyncService.getFolderContents(sourceId, false);
                }
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every kind is handled alike here. The target must be a PreviewSwipeFragment, which
        // passes the item to its preview page and returns false when there is no page.
        PreviewSwipeFragment f = (PreviewSwipeFragment)target;
        return f.onOptionsItemSelected(item);
    }

    @Override
    public Object get() {
        // A library's own Callable lambda: Invoker.Supplier.get is called by no project code, and
        // no kind that project code creates is used as one.
        throw new UnsupportedOperationException("get: library internal lambda, carried by the real library");
    }

    @Override
    public void onConfirm() {
        // Every kind takes this path on confirm, so target must be a SettingsActivityFragment.
        SettingsActivityFragment.refreshInBackground((SettingsActivityFragment)target);
    }
}
