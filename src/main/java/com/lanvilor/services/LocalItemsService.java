/*
 * Turns selected cloud files and folders into local records, working in two passes that share one
 * BatchOperation. For each file or folder that has a local path, it fetches fresh metadata from
 * the SDK, saves the server record and deletes the old one. It then inserts a record that points
 * at the local path. Each pass runs its batch in a finally block, so work already queued is
 * executed even when a later item throws.
 */
package com.lanvilor.services;

import app.books.LocalItemsCollector;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.lanvilor.SelectedItems;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.client.SourceItemMap;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.FileRecordOperations;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.SandboxUtils;

import app.sync2.FileDatabase;
import app.sync2.FileOperations;
import app.sync2.FolderOperations;

import java.io.File;

import org.androidannotations.api.support.app.AbstractIntentService;

@SuppressLint("Registered")
@Deprecated
public class LocalItemsService extends AbstractIntentService {
    public static final int DEFAULT_FLAGS = 0;

    public LocalItemsService() {
        super("LocalItemsService");
    }

    /**
     * newStatus may be null, in which case file records get the status "normal". Folders always
     * get "normal", whatever newStatus is.
     */
    public void makeItemsLocal(SelectedItems selectedItems, String newStatus) {
        final BatchOperation batchOperation = new BatchOperation();
        final CloudFile[] cloudFiles = FileProcessor.findBySourceIdsScoped(
                ArrayUtils.toTypedArray(selectedItems.getFileSourceIds(), String.class), false);
        // Indexes the looked-up files by source id, so that ids with no stored record give null
        // and are skipped below.
        final SourceItemMap<CloudFile> sourceItemMap = new SourceItemMap<>(cloudFiles);

        try {
            for (String sourceId : selectedItems.getFileSourceIds()) {
                final CloudFile cloudFile = sourceItemMap.get(sourceId);
                // An item is only made local when a stored record exists and it already has a
                // local path to point at.
                if (cloudFile == null || TextUtils.isEmpty(cloudFile.getLocalPath())) {
                    continue;
                }

                FileInfo fileInfo = null;
                try {
                    fileInfo = Api.getInstance().getFilesBuilder()
                            .getFile(cloudFile.getSourceId());
                } catch (ForsharedSdkException e) {
                    // Ignored: the file is skipped
                }
                // An SDK error and a missing result are handled the same way: the file keeps its
                // current record and nothing is queued for it.
                if (fileInfo == null) {
                    continue;
                }

                // The server copy is saved as a new record and the old record is deleted. The same
                // CloudFile object is then rewritten and inserted again as the local copy.
                FileOperations.saveFile(CloudFile.fromSdkModel(fileInfo), true, batchOperation);
                FileRecordOperations.deleteFileRecord(cloudFile, true, batchOperation);

                // The old source id is kept in the source link. The cache path is derived from the
                // local file, and dirty is cleared so the new record starts clean.
                final String localPath = cloudFile.getLocalPath();
                cloudFile.setPath(localPath);
                final String cachePath = SandboxUtils.toCacheKey(new File(localPath));
                cloudFile.setSourceLink(cloudFile.getSourceId());
                cloudFile.setCachePath(cachePath);
                cloudFile.setStatus(newStatus != null ? newStatus : "normal");
                cloudFile.setDirty(false);
                FileRecordOperations.insertFileRecord(cloudFile, true, batchOperation);
            }
        } finally {
            // The file operations are executed with LocalItemsCollector before the folder pass
            // starts queuing work on the same batch object.
            batchOperation.execute(LocalItemsCollector.INSTANCE);
        }

        try {
            for (String sourceId : selectedItems.getFolderSourceIds()) {
                // Folder records are looked up one at a time here, unlike files, which are fetched
                // in a single scoped query.
                final CloudItem cloudItem = CloudItemRepository.getItemBySourceIdAndSync(sourceId);
                if (cloudItem == null || TextUtils.isEmpty(cloudItem.getLocalPath())) {
                    continue;
                }

                FolderInfo folderInfo = null;
                try {
                    folderInfo = Api.getInstance().getFoldersBuilder()
                            .getFolder(cloudItem.getSourceId());
                } catch (ForsharedSdkException e) {
                    // Ignored: the folder is skipped
                }
                if (folderInfo == null) {
                    continue;
                }

                // Создаем папку со всем контентом
                FolderOperations.saveFolder(folderInfo, true, batchOperation);
                FileDatabase.deleteFile(cloudItem, true, batchOperation);

                // удаляем все старые записи с этим путем
                final String path = cloudItem.getPath();
                if (!TextUtils.isEmpty(path)) {
                    FileDatabase.deleteByPathPrefix(path, batchOperation);
                }

                // добавляем запись в БД и ставим параметры папки
                cloudItem.setStatus("normal");
                cloudItem.setPath(cloudItem.getLocalPath());
                // Folders store the cache key in their source id. Files keep their source id and
                // put the key in a separate cache path field.
                cloudItem.setSourceId(SandboxUtils.toCacheKey(new File(cloudItem.getLocalPath())));
                FileDatabase.insertFile(cloudItem, false, false, false, true, batchOperation);
                FileDatabase.setDownloadStatus(cloudItem, false, batchOperation);
            }
        } finally {
            // The folder operations run with a null collector.
            batchOperation.execute(null);
        }
    }
}
