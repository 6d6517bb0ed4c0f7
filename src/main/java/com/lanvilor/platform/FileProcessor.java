/*
 * Reads and writes cloud file records through the content resolver, turning cursor rows into
 * CloudFile objects with readFile. Lookups build selections on source_id, parent_id, path or
 * link_source_id. They pass the cursor to firstFile or toList, which read the rows and close it.
 * The boolean given to getSearchOrAllUri picks between the two record scopes, and several lookups
 * try one scope and then the other. removeFiles, syncFiles and updateFiles queue changes through
 * FileRecordOperations into a new BatchOperation, then execute it with a callback that adds folder
 * and list URIs to notify.
 */
package com.lanvilor.platform;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.download.DownloadTask;
import app.download.manager.DownloadManagerWrapper;
import app.sync2.UriCollector;

import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.client.SourceItem;
import com.lanvilor.client.SourceItemMap;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.LinkFile;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.CloudProvider;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileProcessor {

    /**
     * The path is turned into a source id by SandboxUtils.registerPath. An empty id yields an
     * empty array without querying. Otherwise both scopes are searched, so the same source id can
     * come back as two records.
     */
    public static CloudFile[] findByPath(String originalPath) {
        String sourceId;
        sourceId = SandboxUtils.registerPath(originalPath);
        if (TextUtils.isEmpty(sourceId)) {
            return new CloudFile[0];
        }
        return findBySourceIds(new String[] {
            sourceId
        });
    }

    /**
     * isFile selects the lookup: a file's own local path, or a folder's path under the sandbox.
     * Returns null when nothing is found.
     */
    public static String resolveLocalPath(String sourceId, boolean isFile) {
        CloudFile file;
        CloudItem folder;
        if (isFile) {
            // findBySourceId tries the non-synced scope and then the synced scope.
            file = findBySourceId(sourceId);
            if (file != null) {
                return file.getLocalPath();
            }
        } else {
            folder = CloudItemRepository.getItemBySourceId(sourceId, false);
            if (folder != null) {
                // A folder record stores its path relative to the sandbox, so it is joined to the
                // sandbox root here.
                return LocalFileUtils.buildPath(SandboxUtils.getSandboxPath(), folder.getPath());
            }
        }
        return null;
    }

    public static CloudFile findLinkedFile(String sourceId) {
        Cursor cursor;
        CloudFile file;
        ContentResolver resolver;
        resolver = PackageUtils.getContentResolver();
        // Only records in status normal that link to this source id are matched. When several
        // match, the first row is returned; when none match, the result is null.
        cursor = resolver.query(CloudContract.Files2.getSearchOrAllUri(false),
                null, "link_source_id=? AND status=?",
                new String[] { sourceId, "normal" }, null);

        file =  firstFile(cursor);

        return file;
    }

    public static boolean hasActiveUpload(ContentsCursor cursor) {
        boolean hasUpload = false;
        EnumSet uploadStatuses = UploadInfo.INCOMPLETE_STATUSES;
        // Only media-source rows with a local path are checked; all other rows report false
        // without fetching uploads.
        if (cursor.isMediaSource() && !TextUtils.isEmpty(cursor.getLocalPath())) {
            String path = cursor.getLocalPath();
            long uploadId = -1;
            List<UploadInfo> uploads = Api.getInstance().getUploads(uploadStatuses, null);
            if (uploads.size() > 0) {
                // The first incomplete upload whose local file name equals the row's path wins.
                // uploadId stays -1 when none matches, so any match with a local id of 0 or more
                // counts as active.
                for (UploadInfo info : uploads) {
                    if (TextUtils.equals(path, info.getLocalFileName())) {
                        uploadId = info.getLocalId();
                        break;
                    }
                }
            }

            hasUpload = uploadId > -1;
        }

        return hasUpload;
    }

    public static CloudFile[] loadPendingFiles() {
        CloudFile[] files = new CloudFile[0];
        // Loads active downloads
        List<DownloadTask> downloads = DownloadManagerWrapper.getInstance().getActiveDownloads();
        // With no active downloads, an empty array is returned and no query is made.
        if (downloads.size() > 0) {
            List<String> sourceIds = new ArrayList<String>(downloads.size());
            for (DownloadTask download : downloads) {
                sourceIds.add(download.getSourceId());
            }

            // Only the non-synced scope is queried, and the order string comes out as
            // "parent_id,name", so records are grouped by folder and then sorted by name.
            files = queryFiles(ArrayUtils.toTypedArray(sourceIds, String.class),
                    false, TextUtils.join(",", new String[] {"parent_id", "name"}));
        }

        return files;
    }

    public static void removeFiles(final CloudFile[] files, final String parentId,
                                   final boolean isEmptyTrash) {
        // The set collects the given parent plus each file's own parent, so files spread across
        // folders refresh every folder they came from.
        final Set<String> parentIds = new HashSet<>(1);
        if (parentId != null) {
            parentIds.add(parentId);
        }

        // sourceIds stays null when files is null or empty, and is passed as null to the delete
        // helpers.
        String[] sourceIds = null;
        if (files != null && files.length > 0) {
            sourceIds = new String[files.length];
            int idx = 0;
            for (CloudFile file : files) {
                sourceIds[idx++] = file.getSourceId();
            }
        }

        if (files != null && files.length > 0) {
            for (CloudFile file : files) {
                String fileParentId = file.getParentId();
                if (fileParentId != null) {
                    parentIds.add(fileParentId);
                }
            }
        }

        BatchOperation batch = new BatchOperation();
        try {
            // When isEmptyTrash is false and parentId is null, no delete is queued. The batch
            // still executes and the callback still adds its URIs, so listeners are notified even
            // though nothing was removed.
            if (isEmptyTrash) {
                FileRecordOperations.deleteTrashedFiles(sourceIds, true, batch);
            } else if (parentId != null) {
                FileRecordOperations.deleteChildFiles(parentId, sourceIds, true, batch);
            }
        } finally {
            // Executing in finally applies whatever was queued even if a delete helper throws
            // before finishing.
            batch.execute(new BatchOperation.BatchCallback() {
                @Override
                public void onChanged(HashSet<Uri> changedUris) {
                    // Emptying the trash refreshes only the trash listing. Other removals refresh
                    // each collected folder's contents plus the all-files list.
                    if (isEmptyTrash) {
                        changedUris.add(CloudContract.FolderUris.getTrashUri());
                    } else {
                        for (String parentId : parentIds) {
                            changedUris.add(CloudContract.FolderUris.getFolderContentsUri(parentId));
                        }

                        changedUris.add(CloudContract.Files2.getSearchOrAllUri(false));
                    }
                }
            });
        }
    }

    /**
     * files must be non-null, because its length sizes the array. onlySynced decides whether
     * synced copies are fetched for comparison. refreshDb enables reconciliation against local
     * records. forceUpdate copies the local path onto the incoming file. checkLocal permits a
     * path-based search when no local record matches by source id.
     */
    public static void syncFiles(final CloudFile[] files, boolean onlySynced,
                                 boolean refreshDb, boolean forceUpdate, boolean checkLocal) {
        BatchOperation batch = new BatchOperation();
        Set<String> parentIds = new HashSet<String>(8);
        String[] sourceIds = new String[files.length];
        for (int index = 0; index < files.length; ++index) {
            sourceIds[index] = files[index].getSourceId();
        }

        boolean removedStatus = false;

        HashMap<String, SourceItem> remoteFiles;
        // When onlySynced is false this map stays empty, so every file with a pending tag below is
        // inserted without comparison.
        if (onlySynced) {
            SourceItem[] syncedFiles = findBySourceIdsScoped(sourceIds, true);
            remoteFiles = new HashMap<String, SourceItem>(syncedFiles.length);
            for (SourceItem file : syncedFiles) {
                remoteFiles.put(file.getSourceId(), file);
            }
        } else {
            remoteFiles = new HashMap<String, SourceItem>();
        }

        HashMap<String, SourceItem> localFiles;
        // Local records are needed only when something below reads them: when not limited to
        // synced files, or when refreshDb is set.
        if (!onlySynced || refreshDb) {
            SourceItem[] filteredFiles = findBySourceIdsScoped(sourceIds, false);
            localFiles = new HashMap<String, SourceItem>(filteredFiles.length);
            for (SourceItem file : filteredFiles) {
                localFiles.put(file.getSourceId(), file);
            }
        } else {
            localFiles = new HashMap<String, SourceItem>(0);
        }

        // Keep updated sourceIds map;
        final HashMap<String, String> updatedSourceIds = new HashMap<>(files.length);

        for (CloudFile file : files) {
            String fileParentId = file.getParentId();
            if (fileParentId != null) {
                parentIds.add(fileParentId);
            }

            final String fileStatus = file.getStatus();
            if (TextUtils.equals(fileStatus, "trashed")) {
                removedStatus = true;
            }

            // A pending-tagged file is written when there is no synced copy or its fields differ
            // from that copy.
            if (file.hasPendingTag()) {
                CloudFile syncedFile = (CloudFile)remoteFiles.get(file.getSourceId());
                if (syncedFile == null || file.differsFrom(syncedFile)) {
                    FileRecordOperations.insertFileRecord(file, true, batch);
                }
            }

            if (refreshDb) {
                if (file.hasPendingTag()) {
                    // The sync state is reset only after the pending-tag check above has used it.
                    file.resetSyncState();
                }

                CloudFile localFile = (CloudFile)localFiles.get(file.getSourceId());

                // The fallback search skips cache keys and files without a path. It resolves the
                // path inside the sandbox and looks for a record whose source id derives from that
                // path under the same parent.
                if (localFile == null && checkLocal && !SandboxUtils.isCacheKey(file.getSourceId()) &&
                        !TextUtils.isEmpty(file.getPath())) {

                    String filePath = SandboxUtils.resolveInSandbox(file.getPath());
                    localFile =
                            findLocalCopy(filePath, fileParentId);

                    // Not found by path: if the path is a link file, look up its target by local path.
                    if (localFile == null && LinkFile.isLinkPath(filePath)) {
                        LinkFile aliasFile = new LinkFile(filePath);
                        if (aliasFile.linkFileExists()) {
                            File linkTarget = aliasFile.readLinkTarget();
                            // A link only counts when its target exists as a regular file; a
                            // dangling link or a directory target leaves localFile null, and the
                            // file is then inserted.
                            if (linkTarget != null &&
                                    linkTarget.isFile()) {
                                localFile = findByLocalPath(linkTarget.getPath());
                            }
                        }
                    }

                }

                // An unchanged local record queues nothing. A changed one is updated in place, and
                // a missing one leads to an insert.
                if (localFile != null) {
                    if (file.differsFrom(localFile)) {
                        if (forceUpdate) {
                            file.setPath(localFile.getPath());
                        }

                        if (!TextUtils.isEmpty(localFile.getLocalPath())) {
                            String path = localFile.getLocalPath();
                            // The match ignores case, so both
                            // /storage/emulated/0/DCIM/Camera/a.jpg and /sdcard/dcim/a.jpg keep
                            // the local modified time and ID3 data instead of the incoming values.
                            if (path.toLowerCase().contains("/DCIM/".toLowerCase())) {
                                file.setModified(localFile.getModified());
                                file.setId3Json(localFile.getId3Json());
                                file.setId3(localFile.getId3());
                            }
                        }

                        if (!TextUtils.equals(file.getSourceId(), localFile.getSourceId())) {
                            // Maps the local record's old source id to the incoming one.
                            // UriCollector receives this map along with the parents and files.
                            updatedSourceIds.put(localFile.getSourceId(), file.getSourceId());

                            file.setSourceLink(localFile.getSourceId());
                        }

                        FileRecordOperations.updateFileRecord(localFile, file, true, batch);
                    }
                } else {
                    FileRecordOperations.insertFileRecord(file, true, batch);
                }
            }
        }

        final boolean removed = removedStatus;
        final boolean onlySyncedFiles = onlySynced;
        final boolean refreshFileRecords = refreshDb;
        batch.execute(new UriCollector(removed, onlySyncedFiles, refreshFileRecords, parentIds,
                files, updatedSourceIds));
    }

    /**
     * Update file status
     *
     * @param file      to update
     * @param newStatus file status to update
     */
    @Deprecated
    public static void updateState(CloudFile file, String newStatus) {
        // No batch is created when the status already matches; TextUtils.equals also treats two
        // nulls as equal.
        if (!TextUtils.equals(file.getStatus(), newStatus)) {
            BatchOperation batch = new BatchOperation();

            FileRecordOperations.updateFileStatus(file, newStatus, true, batch);

            batch.execute(null);
        }
    }

    public static boolean removeLocalFile(File localFileName, boolean isLastImportedFile, BatchOperation.BatchCallback callback) {
        // Same as removeLocalFileAndScan with isScannedFile false.
        return removeLocalFileAndScan(localFileName, isLastImportedFile, false, callback);
    }

    public static boolean removeLocalFileAndScan(File localFileName, boolean isLastImportedFile, boolean isScannedFile, BatchOperation.BatchCallback callback) {
        // For the last imported file, both its directory and that directory's parent are rescanned
        // before the import. The grandparent is skipped when there is no parent.
        if (isLastImportedFile) {
            File parentDir = localFileName.getParentFile();
            LocalFileUtils.scanDirectory(parentDir);

            if (localFileName.getParentFile()!= null) {
                File grandParentDir = localFileName.getParentFile().getParentFile();
                LocalFileUtils.scanDirectory(grandParentDir);
            }
        }

        BatchOperation batch = new BatchOperation();
        boolean uploadingFilesExist = FileRecordOperations.importFileForMyAccount(localFileName, isLastImportedFile, isScannedFile, batch);

        batch.execute(callback);

        // The flag comes from the import step. From the UI thread, execute only schedules the
        // batch, so this value can be returned before the records change.
        return uploadingFilesExist;
    }

    /**
     * @param cursor DB Cursor to parse
     * @return parsed CloudFile
     */
    public static CloudFile readFile(Cursor cursor) {
        ContentsCursor contentsCursor;
        if (cursor instanceof ContentsCursor) {
            contentsCursor = (ContentsCursor) cursor;
        } else {
            // Plain cursors are wrapped so the named-column getters and defaults below can be
            // used.
            contentsCursor = new ContentsCursor(cursor);
            contentsCursor.skipLeakCheck();
        }

        // Ids may carry a "file-" prefix
        final String origin_id = contentsCursor.getString("_id");
        // Ids of the form "file-42" and "42" both become 42.
        final Long id = TextUtils.isEmpty(origin_id) || !origin_id.startsWith("file-") ?
                Long.valueOf(origin_id) : Long.valueOf(origin_id.replace("file-", ""));

        // Columns read with a second argument fall back to it when absent. For example, owner_only
        // defaults to 1, which makes the file private, and status defaults to "normal".
        int state = contentsCursor.getInt("state", CloudContract.StateValues.STATE_IDLE.getValue());
        final String stateExtra = contentsCursor.getString("state_extra", null);
        final String sourceId = contentsCursor.getString("source_id");
        final String fileName = contentsCursor.getString("name");
        final long size = contentsCursor.getLong("size");
        // The modified column is read as a long and passed to Date, which takes milliseconds since
        // the epoch.
        final Date modified = new Date(contentsCursor.getLong("modified"));
        final String description = contentsCursor.getString("description");
        final String path = contentsCursor.getString("path");
        final String parent_id = contentsCursor.getString("parent_id");
        final String downloadPage = contentsCursor.getString("download_page", null);
        final String ownerId = contentsCursor.getString("owner_id");
        final String mimeType = contentsCursor.getString("mime_type");
        final String checkSum = contentsCursor.getString("md5", null);
        final boolean isPrivate = contentsCursor.getInt("owner_only", 1) == 1;
        final String status = contentsCursor.getString("status", "normal");
        final String scanResult = contentsCursor.getString("virus_scan_result", null);
        final String categoryInfo = contentsCursor.getString("id3_info", null);
        final String exifInfo = contentsCursor.getString("exif", null);
        final String apkInformation = contentsCursor.getString("apk_info", null);

        CloudFile file = new CloudFile(
                id,
                state, stateExtra, sourceId,
                fileName, size, modified,
                description, path,
                parent_id, downloadPage,
                ownerId, mimeType,
                checkSum, isPrivate,
                status, scanResult, categoryInfo, exifInfo, apkInformation);

        // Fields outside the constructor come from columns whose names differ from the setters.
        // global_category holds the sync state, defaulting to -1; tmp_name holds the share link;
        // the three thumbnail columns hold thumbnail, preview URL and cache path.
        file.setDirty(contentsCursor.getDownloadStatus() > 0);
        file.setPendingTag(contentsCursor.getString("global_request_uuid", null));
        file.setSyncState(contentsCursor.getInt("global_category", -1));
        file.setThumbnail(contentsCursor.getString("small_thumbnail_data", null));
        file.setPreviewUrl(contentsCursor.getString("medium_thumbnail_data", null));
        file.setCachePath(contentsCursor.getString("large_thumbnail_data", null));
        file.setSourceLink(contentsCursor.getString("link_source_id", null));
        file.setShareLink(contentsCursor.getString("tmp_name", null));
        file.setSyncToken(contentsCursor.getString("global_query", null));
        file.setContentUri(contentsCursor.getContentsUri());

        return file;
    }

    public static void updateFiles(ArrayList<CloudFile> files, BatchOperation.BatchCallback callback) {
        BatchOperation batchOperation = new BatchOperation();
        final HashSet<String> ids = new HashSet<String>();
        for(CloudFile file : files) {
            // Each file queues a delete of its record, and its parent id is gathered even when it
            // is null; empty ids are filtered out in the callback.
            FileRecordOperations.deleteFileRecord(file, true, batchOperation);
            ids.add(file.getParentId());
        }

        // The parent folders' listings change with their files; the caller's callback runs after.
        batchOperation.execute(uris -> {
            for (String id : ids) {
                if (!TextUtils.isEmpty(id)) {
                    uris.add(CloudContract.FolderUris.getFolderContentsUri(id));
                }
            }
            if (callback != null) {
                callback.onChanged(uris);
            }
        });
    }

    public static CloudFile findBySourceId(String sourceId) {
        // The non-synced scope is searched first, and the synced scope is queried only when that
        // finds nothing.
        CloudFile file = findBySourceIdScoped(sourceId, false);

        if (file == null) {
            file = findBySourceIdScoped(sourceId, true);
        }

        return file;
    }

    public static CloudFile findBySourceIdAndParent(String sourceId, String parentId,
                                                    boolean scoped) {
        Uri uri = CloudContract.Files2.getSearchOrAllUri(scoped);

        String selection;
        String[] args;
        // An empty parentId drops the parent filter, so the first record with the source id in the
        // chosen scope is returned.
        if (TextUtils.isEmpty(parentId)) {
            selection = "source_id=?";
            args = new String[] { sourceId };
        } else {
            selection = "source_id=? AND parent_id=?";
            args = new String[] { sourceId, parentId };
        }

        ContentResolver resolver = PackageUtils.getContentResolver();
        Cursor cursor = resolver.query(uri, null, selection, args, null);

        return firstFile(cursor);
    }

    public static CloudFile findBySourceIdScoped(String sourceId, boolean scoped) {
        return findBySourceIdAndParent(sourceId, null, scoped);
    }

    public static CloudFile findByLocalPath(String localPath) {
        return findByPathAndType(localPath, FilesType.ALL);
    }

    public static CloudFile findByPathAndType(String localPath, FilesType type) {
        // Try the path relative to the sandbox first
        String sandboxPath = SandboxUtils.getSandboxPath();

        // Say the sandbox path is /sdcard/Cloud: then /sdcard/Cloud/a/b.txt is looked up first as
        // /a/b.txt. If that fails, or the path lies outside the sandbox, the full path is tried.
        if (localPath.startsWith(sandboxPath)) {
            CloudFile file = queryByPath(localPath.substring(sandboxPath.length()), type);
            if (file != null) {
                return file;
            }
        }

        return queryByPath(localPath, type);
    }

    private static CloudFile queryByPath(String localPath, FilesType type) {
        CloudFile file = null;
        final Uri uri = CloudContract.Files2.getSearchOrAllUri(false);
        String select;
        // The type filter only tests the source id length. CLOUDS excludes ids of length 32,
        // LOCALS requires that length, and ALL adds no condition.
        switch (type) {
            case CLOUDS:
                select = "LENGTH(source_id)<>32 AND ";
                break;
            case LOCALS:
                select = "LENGTH(source_id)=32 AND ";
                break;
            default:
                select = "";
                break;
        }
        select += "LOWER(?) = LOWER(path)";
        final String[] args = new String[]{localPath};
        ContentResolver resolver = PackageUtils.getContentResolver();
        final Cursor cursor = resolver.query(uri, null, select, args, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    file = FileProcessor.readFile(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return file;
    }

    /**
     * Accepts a null cursor, returns null when there are no rows, and closes the cursor in every
     * case.
     */
    private static CloudFile firstFile(Cursor cursor) {
        CloudFile file = null;
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    file = FileProcessor.readFile(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return file;
    }

    public static CloudFile[] findBySourceIds(String[] sourceIds) {
        CloudFile[] files = queryFiles(sourceIds, false, null);
        CloudFile[] syncedFiles = queryFiles(sourceIds, true, null);

        // Non-synced results come first and synced results follow; a source id present in both
        // scopes appears twice.
        return ArrayUtils.concatArrays(new CloudFile[][] {files, syncedFiles});
    }

    public static CloudFile[] findBySourceIdsScoped(String[] sourceIds, boolean onlySynced) {
        return queryFiles(sourceIds, onlySynced, null);
    }

    public static CloudFile[] queryFiles(String[] sourceIds, boolean syncedRecords, String orderBy) {
        CloudFile[] files = new CloudFile[0];
        final ArrayList<CloudFile> items;
        final Cursor cursor;
        // When isArrayEmpty reports the ids empty, the query is skipped and an empty array is
        // returned.
        if (!ArrayUtils.isArrayEmpty(sourceIds)) {
            cursor = querySourceIds(sourceIds, syncedRecords, orderBy);
            items = toList(cursor);

            files = ArrayUtils.toTypedArray(items, CloudFile.class);
        }

        return files;
    }

    public static CloudFile[] findByLinkSourceIds(String[] sourceIds) {
        CloudFile[] files = new CloudFile[0];
        if (!ArrayUtils.isArrayEmpty(sourceIds)) {
            ContentResolver resolver = PackageUtils.getContentResolver();

            // The ids are quoted into the SQL text with joinQuoted rather than bound as arguments,
            // so no selection arguments are passed.
            String selection = "link_source_id IN (" + CloudProvider.joinQuoted(sourceIds) + ")";
            Cursor cursor = resolver.query(CloudContract.Files2.getSearchOrAllUri(false), null,
                    selection, null, null);

            ArrayList<CloudFile> list = toList(cursor);
            files = ArrayUtils.toTypedArray(list, CloudFile.class);
        }

        return files;
    }

    public static CloudFile[] findChildren(String parentId) {
        CloudFile[] files;
        String[] args;
        String select;
        String orderBy;
        if (TextUtils.isEmpty(null)) {
            args = new String[]{parentId};
            select = "parent_id=?";
        } else {
            args = new String[]{parentId, "null%"};
            select = "parent_id=? AND mime_type LIKE ?";
        }
        // Children come back sorted by name, read from the non-synced scope.
        orderBy = "name";
        ContentResolver resolver = PackageUtils.getContentResolver();
        final Cursor cursor = resolver.query(CloudContract.Files2.getSearchOrAllUri(false),
                null, select, args, orderBy);

        ArrayList<CloudFile> list = toList(cursor);
        files = ArrayUtils.toTypedArray(list, CloudFile.class);

        return files;
    }

    public static CloudFile[] findChildrenByType(String parentId, FilesType type) {
        final Uri uri = CloudContract.Files2.getSearchOrAllUri(false);
        String select;
        final String[] args = new String[]{parentId};
        switch (type) {
            case CLOUDS:
                select = "LENGTH(source_id)<>32";
                break;
            case LOCALS:
                select = "LENGTH(source_id)=32";
                break;
            default:
                select = "";
                break;
        }
        // For LOCALS the selection becomes "parent_id=? AND LENGTH(source_id)=32"; for ALL it is
        // just "parent_id=?".
        select = TextUtils.isEmpty(select) ? "parent_id=?" : "parent_id=?" + " AND " + select;

        ContentResolver resolver = PackageUtils.getContentResolver();
        final Cursor cursor = resolver.query(uri, null, select, args, null);

        ArrayList<CloudFile> list = toList(cursor);
        CloudFile[] files = ArrayUtils.toTypedArray(list, CloudFile.class);

        return files;
    }

    public static Cursor querySourceIds(String[] sourceIds, boolean onlySynced,
                                        String orderBy) {
        Cursor cursor = null;
        // Returns a null cursor for an empty array, which toList turns into an empty list. A null
        // array is not accepted, because its length is read.
        if (sourceIds.length > 0) {
            final Uri uri = CloudContract.Files2.getSearchOrAllUri(onlySynced);
            String selection = "source_id IN (" + CloudProvider.joinQuoted(sourceIds) + ")";

            ContentResolver resolver = PackageUtils.getContentResolver();
            cursor = resolver.query(uri, null, selection, null, orderBy);
        }
        return cursor;
    }

    public static ArrayList<CloudFile> toList(Cursor cursor) {
        ArrayList<CloudFile> files = new ArrayList<>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The list is reallocated to the row count once the cursor has a first row.
                    // The cursor is closed even if readFile throws.
                    files = new ArrayList<>(cursor.getCount());

                    do {
                        files.add(FileProcessor.readFile(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return files;
    }

    public static CloudFile findDuplicate(String localPath, String parentId, long size) {
        CloudFile duplicate = null;
        String select = "";
        String[] args = null;
        if (!TextUtils.isEmpty(parentId)) {
            select = "parent_id=? AND ";
            args = new String[] {parentId};
        }
        // The size is written into the SQL as a literal and only source ids of a length other than
        // 32 are considered. The parent filter is bound as an argument only when given.
        select = select + "LENGTH(source_id)<>32 AND size=" + String.valueOf(size);

        final Cursor cursor = PackageUtils.getContentResolver().query(
                CloudContract.Files2.getSearchOrAllUri(false), null, select, args, null);
        if (cursor != null) {
            try {
                CloudFile file;
                // moveToNext from the initial position reads the first row. The local path is then
                // compared exactly and case-sensitively in Java, and the first equal path ends the
                // scan.
                while (cursor.moveToNext()) {
                    file = FileProcessor.readFile(cursor);
                    if (localPath.equals(file.getLocalPath())) {
                        duplicate = file;
                        break;
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return duplicate;
    }

    public static CloudFile[] findByPathPrefix(String pathPrefix, FilesType type) {
        CloudFile[] files = new CloudFile[0];

        final Uri uri = CloudContract.Files2.getSearchOrAllUri(false);
        String like;
        switch (type) {
            case CLOUDS:
                like = "LENGTH(source_id)<>32 AND ";
                break;
            case LOCALS:
                like = "LENGTH(source_id)=32 AND ";
                break;
            default:
                like = "";
                break;
        }
        // The normalized prefix plus % is quoted into a LIKE clause. For example, prefix /a/b
        // matches /a/b/c.txt and also /a/bc.txt.
        like += "path" + " LIKE "
                + CloudProvider.quoteString(LocalFileUtils.normalizePath(pathPrefix) + "%");
        ContentResolver resolver = PackageUtils.getContentResolver();
        final Cursor cursor = resolver.query(uri, null, like, null, null);
        if (cursor != null) {
            try {
                // The array is sized from the row count before reading, so every slot is filled by
                // the loop below.
                files = new CloudFile[cursor.getCount()];
                if (cursor.moveToFirst()) {
                    int idx = 0;
                    do {
                        files[idx++] = FileProcessor.readFile(cursor);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return files;
    }

    public static List<CloudFile> findFilesToSync(boolean onlySynced) {
        ArrayList<CloudFile> result = new ArrayList<>();

        // Two query parameters are added to the URI: caller_is_syncadapter=true and limit=1.
        Uri uri = CloudContract.Files2
                .getSearchOrAllUri(onlySynced)
                .buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build()
                .buildUpon().appendQueryParameter("limit", "1").build();

        // Rows in the idle or deleted state are excluded; only rows in other states are examined.
        String select = "state<>" + CloudContract.StateValues.STATE_IDLE.getValue()
                + " AND " + "state" + "<>" + CloudContract.StateValues.STATE_DELETED.getValue();

        ContentResolver resolver = PackageUtils.getContentResolver();
        final Cursor cursor = resolver.query(uri, FileProjection.PROJECTION, select, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Column positions follow FileProjection: 0 is _id and 1 is state.
                    final long id = cursor.getLong(0);
                    final boolean isDirty = (cursor.getInt(1) != 0);
                    if (isDirty) {
                        // Each qualifying row is fetched again in full by _id, through the scope
                        // URI without the extra query parameters.
                        uri = CloudContract.Files2.getSearchOrAllUri(onlySynced);
                        resolver = PackageUtils.getContentResolver();
                        final Cursor fileRecord = resolver.query(uri, null, "_id=?",
                                new String[] {String.valueOf(id)}, null);
                        result.add(firstFile(fileRecord));
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    public static File getLocalFile(String sourceId) {
        File localFile = null;

        // Only the non-synced scope is searched. null is returned when no record exists or its
        // local path is empty; the returned File is not checked for existence.
        final CloudFile file = findBySourceIdScoped(sourceId, false);
        if (file != null) {
            final String localFileName = file.getLocalPath();
            if (!TextUtils.isEmpty(localFileName)) {
                localFile = new File(localFileName);
            }
        }

        return localFile;
    }

    public static CloudFile resolveFile(ContentsCursor cursor) {
        CloudFile file = null;

        String linkSourceId = cursor.getLinkSourceId();
        // A row that links to another source id is resolved from the CLOUD_FILES_MAP attached to
        // the cursor, or from the database when no map is attached.
        if (!TextUtils.isEmpty(linkSourceId)) {
            SourceItemMap sourceItemsMap =
                    (SourceItemMap) cursor.getAdditionalObj("CLOUD_FILES_MAP");
            if (sourceItemsMap != null) {
                file = (CloudFile) sourceItemsMap.get(linkSourceId);
            } else {
                file = findBySourceId(linkSourceId);
            }
        } else {
            // A row without a link is looked up by its own source id in LINKED_FILES_MAP. When
            // that map is absent the result is null, with no database fallback.
            SourceItemMap fileMap =
                    (SourceItemMap) cursor.getAdditionalObj("LINKED_FILES_MAP");
            if (fileMap != null) {
                file = (CloudFile) fileMap.get(cursor.getSourceId());
            }
        }

        return file;
    }

    /**
     * Looks up the non-synced record whose source id is derived from the local path.
     *
     * @param localPath  local path of the file
     * @param parentId  parent to restrict the search to, may be empty
     * @return found file or null
     */
    public static CloudFile findLocalCopy(String localPath, String parentId) {
        CloudFile localCopy = null;
        String id = SandboxUtils.registerPath(localPath);

        // An empty registered id returns null without querying.
        if (!TextUtils.isEmpty(id)) {
            localCopy = findBySourceIdAndParent(id, parentId, false);
        }

        return localCopy;
    }


    /**
     * Filters lookups by source id length in queryByPath, findChildrenByType and findByPathPrefix.
     */
    public enum FilesType {
        ALL,
        CLOUDS,
        LOCALS
    }



    private static final class FileProjection {
        /**
         * The order matters: findFilesToSync reads these columns by index.
         */
        public static final String[] PROJECTION = {
            "_id",
            "state"
        };
    }

    public static boolean isUploading(ContentsCursor cursor) {
        return hasActiveUpload(cursor);
    }

    public static CloudFile getFileBySourceId(String sourceId) {
        return findBySourceId(sourceId);
    }

    public static ArrayList<CloudFile> readFiles(Cursor cursor) {
        // Like toList, this closes the cursor it is given.
        return toList(cursor);
    }

    /**
     * The cloud record of a file: files of another owner are looked up among the search
     * results first, the user's own files among the own records first, then the other scope.
     */
    public static CloudFile findCloudFile(String sourceId, String parentId, String ownerId) {
        // An empty ownerId counts as the user's own. For example, with ownerId "u2" and current
        // user "u1", the search scope is tried first, then the other scope.
        final boolean foreign = !TextUtils.isEmpty(ownerId) && !TextUtils.equals(ownerId, UserUtils.getId());
        CloudFile file = findBySourceIdAndParent(sourceId, parentId, foreign);
        return file != null ? file : findBySourceIdAndParent(sourceId, parentId, !foreign);
    }
}
