/*
 * Moves selections into and out of the trash. Both entry points queue a worker task off the UI
 * thread. Except when local files take the background path, they also mark the cloud items trashed
 * in the provider right away: downloads are cancelled, status updates are gathered into one
 * BatchOperation, and its callback dispatches the follow-up action. cloudCache must be set before
 * any non-media id is processed, as AppTrashHelper.getInstance does.
 */
package app.actions;

import app.background.BackgroundTask;
import app.dispatch.ActionDispatchTask;
import app.dispatch2.TaskRunnable;
import app.download.manager.DownloadManagerWrapper;
import app.sync2.FileDatabase;

import android.text.TextUtils;

import com.artifex.mupdfdemo.RemoveFromTrashRunnable;
import com.lanvilor.SelectedItems;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.core.LinkFile;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.FileRecordOperations;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.MediaStoreUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Objects;

public class TrashHelper {

    /**
     * Download manager used to cancel transfers; it stays null unless a factory such as
     * AppTrashHelper.getInstance assigns it.
     */
    DownloadManagerWrapper cloudCache;

    public static
    void moveToTrash(TrashHelper hTrash, boolean flag, SelectedItems items) {
        Objects.requireNonNull(hTrash);
        // With flag set and at least one selected item present on the device (links included), the
        // whole job goes to the background task of kind 4, and cleanCloudItems is not called here.
        if(flag && hTrash.hasLocalFiles(items, false)) {
            PackageUtils.runInNotUIThread(new BackgroundTask(hTrash, items, 4));
        } else {
            // Otherwise, kind 3 runs on a worker thread while the cloud rows are marked on the
            // calling thread.
            PackageUtils.runInNotUIThread(new TaskRunnable(hTrash, items, 3));
            hTrash.cleanCloudItems(items);
        }
    }

    public static
    void removeFromTrash(TrashHelper hTrash, SelectedItems items) {
        Objects.requireNonNull(hTrash);
        PackageUtils.runInNotUIThread(new RemoveFromTrashRunnable(hTrash, items, 2));
        hTrash.cleanCloudItems(items);
    }

    /**
     * Builds one batch for the whole selection. Media store ids are skipped. Each other file id
     * has its download cancelled and its status updates queued. Each other folder id has downloads
     * cancelled for every cloud file under its path, then its status update queued. batch.execute
     * is called even when nothing was queued.
     */
    @Deprecated
    private void cleanCloudItems(SelectedItems items) {
        BatchOperation batch = new BatchOperation();
        final HashSet<String> fileIds = items.getFileSourceIds();
        final HashSet<String> folderIds = items.getFolderSourceIds();
        HashSet<String> cloudFilesNames = new HashSet<>(fileIds.size());
        HashSet<String> cloudFolders = new HashSet<>(folderIds.size());
        for (String sourceId : fileIds) {
            if (MediaStoreUtils.isMediaStoreId(sourceId)) {
                continue;
            }
            cloudCache.cancelDownload(sourceId);
            cloudFilesNames.add(sourceId);
        }
        if (!cloudFilesNames.isEmpty()) {
            // The "trashed" update is queued twice for the same set, once with true and once with
            // false as the third argument.
            FileRecordOperations.updateStatusForFiles(cloudFilesNames, "trashed", true, batch);
            FileRecordOperations.updateStatusForFiles(cloudFilesNames, "trashed", false, batch);
        }
        for (String sourceId : folderIds) {
            if (MediaStoreUtils.isMediaStoreId(sourceId)) {
                continue;
            }
            cloudFolders.add(sourceId);
            CloudItem cloudFolder = CloudItemRepository.getItemBySourceId(sourceId, false);
            if (cloudFolder != null) {
                // Folder contents are found by path prefix among cloud files, so a folder missing
                // from the repository still gets its status update but no download cancellations.
                CloudFile[] cloudFiles = FileProcessor.findByPathPrefix(cloudFolder.getPath(), FileProcessor.FilesType.CLOUDS);
                for (CloudFile cloudFile : cloudFiles) {
                    String fileSourceId = cloudFile.getSourceId();
                    cloudCache.cancelDownload(fileSourceId);
                }
            }
        }
        if (!cloudFolders.isEmpty()) {
            FileDatabase.updateStatusForIds(cloudFolders, "trashed", false, batch);
        }
        batch.execute(new ActionDispatchTask(items, 6));
    }

    /**
     * Returns true as soon as one selected file has an existing local copy, or one locally
     * available folder has no local path or a non-empty directory; a selection with no ids gives
     * false.
     */
    public boolean hasLocalFiles(SelectedItems items, boolean excludeLinks) {
        final HashSet<String> fileIds = items.getFileSourceIds();
        if (!ArrayUtils.isCollectionEmpty(fileIds)) {
            final String[] selectedSourceIds = ArrayUtils.toTypedArray(fileIds, String.class);
            final CloudFile[] fileArray = FileProcessor.findBySourceIdsScoped(selectedSourceIds, false);
            boolean hasLocalFiles = false;
            for (CloudFile value : fileArray) {
                String localPath = value.resolveLocalPath(false);
                if (!TextUtils.isEmpty(localPath)) {
                    final File pathFile = new File(localPath);
                    // Example: a file whose local path is a link file counts when excludeLinks is
                    // false, as moveToTrash passes it, but not when it is true.
                    if (LocalFileUtils.existsWithinSize(pathFile, Long.MAX_VALUE) && (!excludeLinks || !LinkFile.isLinkFile(pathFile))) {
                        hasLocalFiles = true;
                        break;
                    }
                }
            }
            // Folders are looked up only when no selected file qualifies.
            if(hasLocalFiles) {
                return true;
            }
        }
        final HashSet<String> globalIds = items.getFolderSourceIds();
        if(!ArrayUtils.isCollectionEmpty(globalIds)) {
            final String[] global = ArrayUtils.toTypedArray(globalIds, String.class);
            final CloudItem[] dirArray = CloudItemRepository.getItemsBySourceIds(global);
            boolean hasLocalFolders = false;
            for (CloudItem value : dirArray) {
                if (value.isLocallyAvailable()) {
                    String localPath = value.getLocalPath();
                    // A locally available folder without a path counts as local content
                    if (TextUtils.isEmpty(localPath) || !LocalFileUtils.isEmptyDir(new File(localPath))) {
                        hasLocalFolders = true;
                        break;
                    }
                }
            }
            return hasLocalFolders;
        } else {
            return false;
        }
    }
}
