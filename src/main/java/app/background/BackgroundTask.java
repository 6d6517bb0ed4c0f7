package app.background;

import android.database.Cursor;
import android.text.TextUtils;

import app.actions.TrashHelper;
import app.download.manager.DownloadManagerWrapper;
import app.download.manager.FileDownloadInfo;

import com.lanvilor.SelectedItems;
import com.lanvilor.cache.CacheUtils;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.download.core.DownloadType;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.LocalFileUtils;

import java.io.File;

/**
 * Background jobs on a selection, picked by kind. Kind 4 (TrashHelper.moveToTrash with local
 * copies): deletes the local copies of the selection, then trashes the items as moveToTrash does
 * without local files. Kind 5 (SelectedItemsTasks): downloads the selection into a directory;
 * selected folders go into a subdirectory of their name, with their subfolders.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public BackgroundTask(Object target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                TrashHelper hTrash = (TrashHelper) target;
                SelectedItems items = (SelectedItems) value;
                // The same files and folders TrashHelper.hasLocalFiles counts as local content.
                String[] fileIds = ArrayUtils.toTypedArray(items.getFileSourceIds(), String.class);
                if (fileIds.length > 0) {
                    for (CloudFile file : FileProcessor.findBySourceIdsScoped(fileIds, false)) {
                        String localPath = file.resolveLocalPath(false);
                        if (!TextUtils.isEmpty(localPath)) {
                            LocalFileUtils.delete(new File(localPath));
                        }
                    }
                }
                String[] folderIds = ArrayUtils.toTypedArray(items.getFolderSourceIds(), String.class);
                if (folderIds.length > 0) {
                    for (CloudItem folder : CloudItemRepository.getItemsBySourceIds(folderIds)) {
                        String localPath = folder.getLocalPath();
                        if (folder.isLocallyAvailable() && !TextUtils.isEmpty(localPath)) {
                            LocalFileUtils.deleteRecursively(new File(localPath));
                        }
                    }
                }
                TrashHelper.moveToTrash(hTrash, false, items);
                return;
            }
            case 5: {
                SelectedItems items = (SelectedItems) target;
                String dir = (String) value;
                String[] fileIds = ArrayUtils.toTypedArray(items.getFileSourceIds(), String.class);
                if (fileIds.length > 0) {
                    downloadFiles(FileProcessor.findBySourceIdsScoped(fileIds, false), dir);
                }
                String[] folderIds = ArrayUtils.toTypedArray(items.getFolderSourceIds(), String.class);
                if (folderIds.length > 0) {
                    for (CloudItem folder : CloudItemRepository.getItemsBySourceIds(folderIds)) {
                        downloadFolder(folder, dir);
                    }
                }
                return;
            }
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }

    /**
     * Queues each cloud file as a visible download into dir, attaching a cached copy when there
     * is one. Local-only files and a directory that cannot be created are skipped.
     */
    private static void downloadFiles(CloudFile[] files, String dir) {
        if (files.length == 0 || TextUtils.isEmpty(dir) || !LocalFileUtils.mkdirs(dir)) {
            return;
        }
        for (CloudFile file : files) {
            if (file.isLocalFile()) {
                continue;
            }
            FileDownloadInfo downloadInfo = new FileDownloadInfo(file.getSourceId(), file.getName(), dir, DownloadType.TYPE_4SHARED);
            downloadInfo.setHidden(false);
            downloadInfo.setCacheFile(CacheUtils.getPreviewFile(file, false));
            DownloadManagerWrapper.getInstance().queueDownload(downloadInfo);
        }
    }

    private static void downloadFolder(CloudItem folder, String dir) {
        String folderDir = new File(dir, folder.getName()).getPath();
        downloadFiles(FileProcessor.findChildren(folder.getSourceId()), folderDir);
        // Child folders from the local database, as DownloadController.applyFolder reads them.
        Cursor cursor = PackageUtils.getContentResolver().query(CloudContract.Folders.getFoldersUri(), null, "parent_id=?",
                new String[]{CloudItemRepository.resolveParentId(folder.getSourceId())}, null);
        if (cursor != null) {
            for (CloudItem child : CloudItemRepository.toItemList(new CursorWrapperEx(cursor))) {
                downloadFolder(child, folderDir);
            }
        }
    }
}
