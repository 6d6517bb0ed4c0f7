package com.lanvilor.platform;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.cache.FileCache;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudFolder;
import com.lanvilor.client.CloudInvite;
import com.lanvilor.client.CloudNotification;
import com.lanvilor.client.CloudObject;
import com.lanvilor.client.CloudShare;
import com.lanvilor.client.FileMap;
import com.lanvilor.client.HistoryOperation;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.core.ShortcutResolver;
import com.lanvilor.media.FileKey;
import com.lanvilor.media.LocalFileObserver;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.CloudProvider;
import com.lanvilor.sdk.download.DownloadItem;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.CloudFileModel;
import com.lanvilor.sdk.models.CloudFolderModel;
import com.lanvilor.sdk.models.CloudItemModel;
import com.lanvilor.sdk.models.InviteModel;
import com.lanvilor.sdk.models.ShareModel;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.download.DownloadManager;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.FileTypes;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Logger;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.StorageUtils;
import com.lanvilor.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Extraction listener bound to one file, whose state is shared through ArchiveProcessor by source
 * id. It also holds the static provider helpers for files, history, invites, local folders,
 * notifications and shares.
 */
public class ArchiveProcessor$2 implements ArchiveProcessor.ExtractListener {
    private CloudFile file;
    private boolean trackState;

    ArchiveProcessor$2(CloudFile file, boolean trackState) {
        this.file = file;
        this.trackState = trackState;
    }

    @Override
    public final void onProgress(int progress) throws InterruptedException {
        // Cancellation is checked only when progress is reported. Throwing here unwinds the
        // extraction.
        if (ArchiveProcessor.getExtractState(file.getSourceId()) == ArchiveProcessor.ExtractState.CANCEL) {
            throw new InterruptedException();
        }
    }

    @Override
    public final void onStateChanged(int progress, ArchiveProcessor.ExtractState state) {
        // Without trackState the shared state is left as it is, so a CANCEL stored for this id
        // stays in force.
        if (trackState) {
            ArchiveProcessor.setExtractState(state, file.getSourceId());
        }
    }

    // Files

    public static void syncFiles(CloudFile[] files, boolean setDirty, boolean updateLocal, boolean fixUpload) {
        syncFilesWithOptions(files, setDirty, updateLocal, fixUpload, false);
    }

    /**
     * Merges server file records into the provider in one transaction. setDirty compares against
     * the stored foreign rows and writes a global entry only when it is new or changed.
     * updateLocal merges each file into the own rows. fixUpload keeps the stored path of a matched
     * row. addLocalFolder also tries to match by file name and shortcut target. Nothing is
     * committed until the single commit at the end.
     */
    public static void syncFilesWithOptions(CloudFile[] files, boolean setDirty, boolean updateLocal, boolean fixUpload, boolean addLocalFolder) {
        ProcessorTransaction t = new ProcessorTransaction();

        Set<String> directories = new HashSet<String>(8);
        boolean isTrashed = false;

        String[] fileIds = new String[files.length];
        for (int index = 0; index < files.length; index++) {
            fileIds[index] = files[index].getSourceId();
        }

        HashMap<String, CloudFile> removeFiles;
        // Foreign rows are loaded only with setDirty. Without it the map stays empty and every
        // global file is written.
        if (setDirty) {
            CloudFile[] all = loadFilesByIds(fileIds, true, null);
            removeFiles = new HashMap<String, CloudFile>(all.length);
            for (CloudFile remoteEntry : all) {
                removeFiles.put(remoteEntry.getSourceId(), remoteEntry);
            }
        }
        else {
            removeFiles = new HashMap<String, CloudFile>();
        }

        HashMap<String, CloudFile> localFiles;
        // Own rows are not needed when only global entries are refreshed, since the loop reads
        // them only under updateLocal.
        if (!setDirty || updateLocal) {
            CloudFile[] local = loadFilesByIds(fileIds, false, null);
            localFiles = new HashMap<String, CloudFile>(local.length);
            for (CloudFile localEntry : local) {
                localFiles.put(localEntry.getSourceId(), localEntry);
            }
        }
        else {
            localFiles = new HashMap<String, CloudFile>(0);
        }

        HashMap<String, String> renamedIds = new HashMap<String, String>(files.length);
        for (CloudFile file : files) {
            String parentId = file.getParentId();
            if (parentId != null) {
                directories.add(parentId);
            }

            // One trashed file marks the whole batch as trashed for the callback.
            if (TextUtils.equals(file.getStatus(), "trashed")) {
                isTrashed = true;
            }

            // Global entries are stored with the global flag first
            if (file.isGlobal()) {
                CloudFile removeFile = removeFiles.get(file.getSourceId());
                // A global entry is written only when no foreign copy exists or the stored copy
                // differs.
                if (removeFile == null || file.differsFrom(removeFile)) {
                    android.support.customtabs.a_2.a(file, true, t);
                }
            }

            if (updateLocal) {
                // The global flag is cleared only after the global write above has run. Clearing
                // it earlier would skip that write, and leaving it set would store the second
                // write as a global row again.
                if (file.isGlobal()) {
                    file.clearGlobalFlag();
                }

                CloudFile localFile = localFiles.get(file.getSourceId());
                // The name and shortcut fallback runs only when no stored row shares the source
                // id, the caller asked for it, the id is not local and there is a path.
                if (localFile == null && addLocalFolder && !LocalFileUtils.isLocalSourceId(file.getSourceId()) && !TextUtils.isEmpty(file.getPath())) {
                    // Try to reuse local file
                    String fileName = LocalFileUtils.getFileName(file.getPath());
                    localFile = findLocalFile(fileName, parentId);
                    // Try the shortcut target
                    if (localFile == null && ShortcutResolver.isShortcutPath(fileName)) {
                        ShortcutResolver resolver = new ShortcutResolver(fileName);
                        if (resolver.isResolved()) {
                            File shortcut = resolver.getTargetFile();
                            if (shortcut != null && shortcut.isFile()) {
                                localFile = findByPathAndType(shortcut.getPath(), FileProcessor$FilesType.ALL);
                            }
                        }
                    }
                }

                if (localFile != null) {
                    // Identical rows are not rewritten.
                    if (file.differsFrom(localFile)) {
                        if (fixUpload) {
                            file.setPath(localFile.getPath());
                        }
                        // A matched row whose copy sits on private storage keeps its own modified
                        // date, md5 and contents URI. The merged row then still describes the
                        // private copy, not the remote one.
                        if (!TextUtils.isEmpty(localFile.getLocalPath()) && StorageUtils.isPrivatePath(localFile.getLocalPath())) {
                            file.setModified(localFile.getModified());
                            file.setMd5(localFile.getMd5());
                            file.setContentsUri(localFile.getContentsUri());
                        }
                        // When the server id differs from the stored row's id, the old id is
                        // linked and recorded in renamedIds (old to new), so the callback can
                        // follow the rename.
                        if (!TextUtils.equals(file.getSourceId(), localFile.getSourceId())) {
                            renamedIds.put(localFile.getSourceId(), file.getSourceId());
                            file.setLinkSourceId(localFile.getSourceId());
                        }
                        // Replace existing
                        android.support.customtabs.a_2.a(localFile, file, true, t);
                    }
                }
                else {
                    android.support.customtabs.a_2.a(file, true, t);
                }
            }
        }

        t.commit(new FilesSyncCallback(isTrashed, setDirty, updateLocal, directories, files, renamedIds));
    }

    /**
     * Stores the files that belong to a global request.
     *
     * @param list - list of files
     * @return number of global files stored
     */
    private static int processPendingFiles(List<CloudFile> list) {
        int count = 0;
        ProcessorTransaction t = new ProcessorTransaction();
        Set<String> directories = new HashSet<String>(list.size());

        for (CloudFile file : list) {
            String parentId = file.getParentId();
            if (parentId != null) {
                directories.add(parentId);
            }

            // Only files with a global request are stored and counted. The others contribute just
            // their parent folder.
            if (file.hasGlobalRequest()) {
                count++;

                CloudFile localFile = findGlobalFile(file.getSourceId(), file.getGlobalRequestUuid(), file.getGlobalCategory(), file.getGlobalQuery());
                if (localFile != null) {
                    android.support.customtabs.a_2.a(localFile, file, true, t);
                }
                else {
                    android.support.customtabs.a_2.a(file, true, t);
                }
                // The caller's objects are changed in place.
                file.clearGlobalFlag();
            }
        }

        t.commit(new PendingFilesCallback(directories));
        return count;
    }

    public static void moveRemovedFiles(CloudFile[] localFiles, CloudFile[] newFiles, String newParentId) {
        ArrayList<CloudFile> extraFiles = new ArrayList<>(newFiles.length);
        for (CloudFile file : newFiles) {
            if (!android.support.customtabs.a_2.a(localFiles, file)) {
                extraFiles.add(file);
            }
        }

        // Move the local copies of files that now live in another folder
        for (CloudFile file : extraFiles) {
            CloudFile cachedFile = findCloudFile(file.getSourceId());
            // A row missing locally is fetched from the server, unless the id is local. If the
            // call fails the file is left unresolved and skipped.
            if (cachedFile == null && !LocalFileUtils.isLocalSourceId(file.getSourceId())) {
                try {
                    cachedFile = CloudFile.fromModel(Api.getInstance().getFilesApi().getFile(file.getSourceId()));
                }
                catch (ForsharedSdkException ex) {
                    // The file stays unresolved
                }
            }
            // A file is moved only when it now has another parent, both paths are known and they
            // differ.
            if (cachedFile != null && !TextUtils.equals(cachedFile.getParentId(), newParentId)) {
                String oldPath = file.getLocalPath();
                String newPath = cachedFile.getLocalPath();
                if (oldPath != null && newPath != null && !TextUtils.equals(oldPath, newPath)) {
                    LocalFileUtils.moveFile(oldPath, newPath, true);
                }
            }
        }
    }

    /**
     * Returns null, not an empty array, for null or empty input, so callers must check before use.
     */
    public static String[] getFileIds(CloudFile[] files) {
        String[] result = null;
        if (files != null && files.length > 0) {
            result = new String[files.length];
            int index = 0;
            for (CloudFile file : files) {
                result[index++] = file.getSourceId();
            }
        }
        return result;
    }

    /**
     * Removes the cloud children of a folder except the specified files.
     *
     * @param files - files to keep
     * @param parentId - the parent id
     * @param fixUpload - not used
     */
    public static void deleteChildrenExcept(CloudFile[] files, String parentId, boolean fixUpload) {
        Set<String> directories = new HashSet<String>(1);
        if (parentId != null) {
            directories.add(parentId);
        }

        String[] fileIds = getFileIds(files);

        if (files != null && files.length > 0) {
            for (CloudFile file : files) {
                String fileParentId = file.getParentId();
                if (fileParentId != null) {
                    directories.add(fileParentId);
                }
            }
        }

        ProcessorTransaction t = new ProcessorTransaction();
        try {
            if (parentId != null) {
                String where;
                // Only rows whose source_id is not 32 characters long (the CLOUDS kind, see
                // listFiles) are removed. Local entries under the same parent survive. With
                // nothing to keep, every cloud child of the parent is deleted.
                if (fileIds != null && fileIds.length > 0) {
                    where = "parent_id=" + DatabaseUtils.sqlEscapeString(parentId)
                            + " AND LENGTH(source_id)<>32 AND source_id NOT IN ("
                            + CloudProvider.joinEscaped(fileIds) + ")";
                }
                else {
                    where = "parent_id=" + DatabaseUtils.sqlEscapeString(parentId) + " AND LENGTH(source_id)<>32";
                }
                t.add(ContentProviderOperation.newDelete(BatchUri.of(CloudContract.Files.getContentUri(false), true)).withSelection(where, null).build());
            }
        }
        finally {
            // Commit runs in finally, so the callback and the directories set are delivered even
            // when no delete was added (null parentId) or building the selection threw.
            t.commit(new ChildrenDeletedCallback(false, directories));
        }
    }

    public static List<CloudFile> loadCloudFiles(boolean isRoot) {
        List<CloudFile> cloudFiles = new ArrayList<>();
        Uri uri = FilesQuery.getUri(isRoot).buildUpon()
                .appendQueryParameter("limit", "1")
                .build();
        Cursor cursor = PackageUtils.getContentResolver().query(uri, FilesQuery.PROJECTION, FilesQuery.getSelection(), null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Column 0 is the row id and column 1 the dirty flag, following the order of
                    // FilesQuery.PROJECTION.
                    long rowId = cursor.getLong(0);
                    boolean isDirty = cursor.getInt(1) != 0;
                    if (isDirty) {
                        Uri fileUri = FilesUri.get(isRoot);
                        String[] selectionArgs = {String.valueOf(rowId)};
                        Cursor cursor2 = PackageUtils.getContentResolver().query(fileUri, null, "_id=?", selectionArgs, null);
                        // A row deleted between the two queries makes readFirst return null, which
                        // is still added to the list.
                        cloudFiles.add(readFirst(cursor2));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return cloudFiles;
    }

    public static CloudFile findFile(String sourceId, boolean isForeign) {
        return queryFile(sourceId, null, isForeign);
    }

    /**
     * Searches own rows first, then foreign rows, with the same id and parent condition for both.
     */
    public static CloudFile findFileByIdOrParent(String sourceId, String fallbackToParentId) {
        CloudFile result = queryFile(sourceId, fallbackToParentId, false);
        if (result == null) {
            result = queryFile(sourceId, fallbackToParentId, true);
        }
        return result;
    }

    /**
     * A non-empty excludeParentId requires parent_id to equal it. An empty or null one matches by
     * id only. Only the first row is returned.
     */
    public static CloudFile queryFile(String id, String excludeParentId, boolean isForeign) {
        Uri uri = CloudContract.Files.getContentUri(isForeign);
        boolean findByIdOnly = TextUtils.isEmpty(excludeParentId);
        String sel = findByIdOnly ? "source_id=?" : "source_id=? AND parent_id=?";
        String[] selArgs = findByIdOnly ? new String[] { id } : new String[] { id, excludeParentId };
        Cursor cursor = PackageUtils.getContentResolver().query(uri, null, sel, selArgs, null);
        return readFirst(cursor);
    }

    @Deprecated
    public static CloudFileModel[] getChildren(String parentId) {
        CloudFileModel[] result;
        Cursor cursor = PackageUtils.getContentResolver().query(CloudContract.Files.getContentUri(false), null,
                "parent_id=? AND LENGTH(source_id) <> 32", new String[]{parentId}, null);
        if (cursor != null) {
            try {
                ArrayList<CloudFileModel> models = new ArrayList<CloudFileModel>(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        models.add(readFile(cursor).toModel());
                    } while (cursor.moveToNext());
                }
                result = models.toArray(new CloudFileModel[models.size()]);
            } finally {
                cursor.close();
            }
        } else {
            result = new CloudFileModel[0];
        }
        return result;
    }

    /**
     * Rows with a 32-character source_id are the LOCALS kind, the others CLOUDS. ALL adds no
     * length condition.
     */
    public static CloudFile[] listFiles(String parentId, FileProcessor$FilesType type) {
        String selParent = "parent_id=?";
        String[] selArgsParent = new String[] { parentId };

        String sel;
        String selType = "";
        switch (type) {
            case CLOUDS:
                selType = "LENGTH(source_id)<>32";
                break;
            case LOCALS:
                selType = "LENGTH(source_id)=32";
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(selType)) {
            sel = "parent_id=? AND " + selType;
        }
        else {
            sel = selParent;
        }

        Uri uri = CloudContract.Files.getContentUri(false);
        Cursor cursor = PackageUtils.getContentResolver().query(uri, null, sel, selArgsParent, null);
        return android.support.customtabs.a_2.a(readAll(cursor), CloudFile.class);
    }

    public static CloudFile[] listFilesUnderPath(String path, FileProcessor$FilesType type) {
        Uri uri = CloudContract.Files.getContentUri(false);

        String selType = "";
        switch (type) {
            case CLOUDS:
                selType = "LENGTH(source_id)<>32 AND ";
                break;
            case LOCALS:
                selType = "LENGTH(source_id)=32 AND ";
                break;
            default:
                break;
        }

        // The trailing separator keeps a prefix like "/a/b" from also matching entries under
        // "/a/bc".
        String sel = selType + "path LIKE " + CloudProvider.escape(LocalFileUtils.withTrailingSeparator(path) + "%");
        Cursor cursor = PackageUtils.getContentResolver().query(uri, null, sel, null, null);
        CloudFile[] files;
        if (cursor != null) {
            try {
                files = new CloudFile[cursor.getCount()];
                if (cursor.moveToFirst()) {
                    int index = 0;
                    do {
                        files[index++] = readFile(cursor);
                    } while (cursor.moveToNext());
                }
            }
            finally {
                cursor.close();
            }
        }
        else {
            files = new CloudFile[0];
        }
        return files;
    }

    public static CloudFile[] loadFilesByIds(String[] ids, boolean isForeign, String orderBy) {
        CloudFile[] result;

        if (!android.support.customtabs.a_2.a((Object[]) ids)) {
            result = android.support.customtabs.a_2.a(readAll(queryByIds(ids, isForeign, orderBy)), CloudFile.class);
        }
        else {
            result = new CloudFile[0];
        }
        return result;
    }

    public static CloudFile[] loadFilesByIdsAll(String[] fileIds) {
        // Own rows come before foreign rows in the combined result.
        return android.support.customtabs.a_2.a(new CloudFile[][] { loadFilesByIds(fileIds, false, null), loadFilesByIds(fileIds, true, null) });
    }

    /**
     * Closes the cursor. Returns null for a null cursor or one without rows.
     */
    private static CloudFile readFirst(Cursor cursor) {
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return readFile(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Always closes the cursor and never returns null. A null or empty cursor gives an empty list.
     */
    public static ArrayList<CloudFile> readAll(Cursor cursor) {
        ArrayList<CloudFile> files;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    files = new ArrayList<CloudFile>(cursor.getCount());
                    do {
                        CloudFile file = readFile(cursor);
                        files.add(file);
                    } while (cursor.moveToNext());
                    return files;
                }
            }
            finally {
                cursor.close();
            }
        }

        files = new ArrayList<CloudFile>();
        return files;
    }

    /**
     * Returns null for an empty id array. The ids are embedded as escaped literals rather than
     * bound arguments.
     */
    public static Cursor queryByIds(String[] fileIds, boolean isForeign, String orderBy) {
        Cursor cursor = null;

        if (fileIds.length > 0) {
            Uri uri = CloudContract.Files.getContentUri(isForeign);

            String selection = "source_id IN (" + CloudProvider.joinEscaped(fileIds) + ")";
            cursor = PackageUtils.getContentResolver().query(uri, null, selection, null, orderBy);
        }
        return cursor;
    }

    public static CloudFile findLocalFile(String fileName, String parentId) {
        CloudFile result = null;
        // No source ID - no file
        String sourceId = LocalFileUtils.getSourceIdFromPath(fileName);
        if (!TextUtils.isEmpty(sourceId)) {
            result = queryFile(sourceId, parentId, false);
        }
        return result;
    }

    /**
     * Looks up the file in both the own and the global files by the id taken from a local path
     *
     * @param filePath - local path to find
     * @return found files
     */
    public static CloudFile[] findByLocalPath(String filePath) {
        CloudFile[] result;
        // No source ID - no file
        String fileId = LocalFileUtils.getSourceIdFromPath(filePath);
        if (!TextUtils.isEmpty(fileId)) {
            result = loadFilesByIdsAll(new String[] { fileId });
        }
        else {
            result = new CloudFile[0];
        }

        return result;
    }

    public static CloudFile findByPath(String path) {
        return findByPathAndType(path, FileProcessor$FilesType.ALL);
    }

    /**
     * The path relative to the root is tried first, then the path as given. A path outside the
     * root is looked up only as given.
     */
    public static CloudFile findByPathAndType(String path, FileProcessor$FilesType type) {
        CloudFile result;
        String rootPath = LocalFileUtils.getRootPath();
        // Compare path without root path first
        if (path.startsWith(rootPath)) {
            String shortPath = path.substring(rootPath.length());
            result = findFileByExactPath(shortPath, type);
            if (result != null) {
                return result;
            }
        }

        result = findFileByExactPath(path, type);
        return result;
    }

    /**
     * Use the file size to determine "the same" file
     *
     * @param path - local path to find
     * @param folderId - file's folder id
     * @param size - file size
     * @return found file or null
     */
    public static CloudFile findFileBySize(String path, String folderId, long size) {
        CloudFile result = null;
        StringBuilder where = new StringBuilder();
        if (!TextUtils.isEmpty(folderId)) {
            where.append("parent_id=");
            where.append(DatabaseUtils.sqlEscapeString(folderId));
            where.append(" AND ");
        }
        // Skip files inside cloud
        where.append("LENGTH(source_id)<>32 AND size=");
        where.append(String.valueOf(size));

        Uri sizeUri = FilesUri.get(false);
        Cursor cursor = PackageUtils.getContentResolver().query(sizeUri, null, where.toString(), null, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    CloudFile file = readFile(cursor);
                    if (path.equals(file.getLocalPath())) {
                        return file;
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    private static CloudFile findFileByExactPath(String path, FileProcessor$FilesType type) {
        CloudFile result = null;
        Uri uri = CloudContract.Files.getContentUri(false);
        String selType = "";
        switch (type) {
            case CLOUDS:
                selType = "LENGTH(source_id)<>32 AND ";
                break;
            case LOCALS:
                selType = "LENGTH(source_id)=32 AND ";
                break;
            default:
                break;
        }
        // The path is passed as an argument and both sides are lowered, giving a case-insensitive
        // match. SQLite's built-in LOWER folds only ASCII letters.
        String sel = selType + "LOWER(?) = LOWER(path)";
        Cursor cursor = PackageUtils.getContentResolver().query(uri, null, sel, new String[] { path }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return readFile(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    @Deprecated
    public static CloudFile findGlobalFile(String fileId, String requestUuid, int category, String query) {
        CloudFile result = null;

        // Category is sent only when a request uuid or query is given, which also selects the root
        // URI.
        boolean isRoot = requestUuid != null || query != null;
        Uri.Builder builder = CloudContract.Files.getContentUri(isRoot).buildUpon();
        if (isRoot) {
            builder.appendQueryParameter("global_files_category", String.valueOf(category));
        }
        if (requestUuid != null) {
            builder.appendQueryParameter("global_files_request_uuid", requestUuid);
        }
        if (query != null) {
            builder.appendQueryParameter("global_files_query", query);
        }

        String[] selectionArgs = {fileId};
        Cursor cursor = PackageUtils.getContentResolver().query(builder.build(), null, "source_id=?", selectionArgs, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return readFile(cursor);
                }
            }
            finally {
                cursor.close();
            }
        }
        return result;
    }

    public static CloudFile[] getDownloadingFiles() {
        List<DownloadItem> downloads = DownloadManager.getInstance().getDownloads();
        CloudFile[] result;
        if (downloads.size() > 0) {
            ArrayList<String> sourceIds = new ArrayList<>(downloads.size());
            for (DownloadItem item : downloads) {
                sourceIds.add(item.getSourceId());
            }
            // Only own rows are returned, ordered by parent and then name. Downloads without a
            // stored row are dropped.
            result = loadFilesByIds(android.support.customtabs.a_2.a(sourceIds, String.class), false,
                    TextUtils.join(",", new String[] { "parent_id", "name" }));
        }
        else {
            result = new CloudFile[0];
        }
        return result;
    }

    public static CloudFile findLinkedFile(String linkSourceId) {
        // Only a row with status "normal" matches, and only the first one is returned.
        return readFirst(PackageUtils.getContentResolver().query(FilesUri.get(false), null,
                "link_source_id=? AND status=?", new String[] { linkSourceId, "normal" }, null));
    }

    public static CloudFile[] findLinkedFiles(String linkSourceId) {
        return android.support.customtabs.a_2.a(readAll(PackageUtils.getContentResolver().query(FilesUri.get(false), null,
                "link_source_id=?", new String[] { linkSourceId }, null)), CloudFile.class);
    }

    public static CloudFile[] findLinkedFilesByIds(String[] linkSourceIds) {
        CloudFile[] result;
        if (!android.support.customtabs.a_2.a((Object[]) linkSourceIds)) {
            String selection = "link_source_id IN (" + CloudProvider.joinEscaped(linkSourceIds) + ")";
            result = android.support.customtabs.a_2.a(readAll(PackageUtils.getContentResolver().query(FilesUri.get(false), null,
                    selection, null, null)), CloudFile.class);
        }
        else {
            result = new CloudFile[0];
        }
        return result;
    }

    public static CloudFile findLinkedFileInFolder(String parentId, String linkSourceId) {
        ArrayList<CloudFile> files = readAll(PackageUtils.getContentResolver().query(FilesUri.get(false), null,
                "link_source_id=? AND parent_id=?", new String[] { linkSourceId, parentId }, null));
        // The first match is returned when several rows link to the same file.
        return files.size() > 0 ? files.get(0) : null;
    }

    public static CloudFile findFileByName(CloudFile[] files, String name) {
        for (CloudFile file : files) {
            if (TextUtils.equals(file.getName(), name)) {
                return file;
            }
        }
        return null;
    }

    public static CloudFile[] listChildren(String parentId) {
        String where;
        String[] args;
        if (TextUtils.isEmpty(null)) {
            where = "parent_id=?";
            args = new String[] { parentId };
        }
        else {
            where = "parent_id=? AND mime_type LIKE ?";
            args = new String[] { parentId, new StringBuilder().append((String) null).append("%").toString() };
        }
        return android.support.customtabs.a_2.a(readAll(PackageUtils.getContentResolver().query(FilesUri.get(false), null,
                where, args, "name")), CloudFile.class);
    }

    /**
     * Returns a cursor positioned on the first row, or null when nothing matched. The caller owns
     * the returned cursor and must close it; it is closed here only when empty.
     */
    public static ContentsCursor openContents(CloudFile parentFolder) {
        final Cursor cursor;
        // A global folder is read through its global URI. Any other is looked up by its own source
        // id inside its parent's contents.
        if (parentFolder.isGlobal()) {
            Uri rootPathUri = CloudContract.Files.getGlobalFileUri(true, parentFolder.getSourceId());
            cursor = PackageUtils.getContentResolver().query(rootPathUri, null, null, null, null);
        }
        // Look the file up in its parent folder
        else {
            Uri entryUri = CloudContract.Files.getFolderContentsUri(parentFolder.getParentId(), CloudContract.FolderContentType.FILES_ONLY, null);
            cursor = PackageUtils.getContentResolver().query(entryUri, null, "source_id=?", new String[] { parentFolder.getSourceId() }, null);
        }

        ContentsCursor item = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = new ContentsCursor(cursor);
                item.moveToFirst();
            }
            else {
                cursor.close();
            }
        }
        return item;
    }

    public static int countChildren(String parentId, String mime) {
        String where = TextUtils.isEmpty(null) ? "parent_id=?" : "parent_id=? AND mime_type LIKE ?";
        String[] args = TextUtils.isEmpty(null) ? new String[] { parentId }
                : new String[] { parentId, new StringBuilder().append((String) null).append("%").toString() };
        Cursor cursor = PackageUtils.getContentResolver().query(FilesUri.get(false), null, where, args, null);
        int count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Own rows take precedence over foreign rows with the same id.
     */
    public static CloudFile findCloudFile(String fileId) {
        CloudFile result = queryFile(fileId, null, false);
        if (result == null) {
            result = queryFile(fileId, null, true);
        }
        return result;
    }

    /**
     * Builds a CloudFile from the current row of any cursor. A plain cursor is wrapped, and the
     * wrapper is never closed here; the caller keeps ownership of the underlying cursor.
     */
    public static CloudFile readFile(Cursor cursor) {
        ContentsCursor contentsCursor;
        if (cursor instanceof ContentsCursor) {
            contentsCursor = (ContentsCursor) cursor;
        }
        else {
            contentsCursor = new ContentsCursor(cursor);
            contentsCursor.skipLeakCheck();
        }
        // Row ids may carry a "file-" prefix
        String rowId = contentsCursor.getString("_id");
        // Row ids may come back as "file-42" from some URIs; that becomes 42. An empty or missing
        // _id reaches Long.valueOf unchanged, which throws NumberFormatException.
        long id = Long.valueOf(!TextUtils.isEmpty(rowId) && rowId.startsWith("file-")
                ? rowId.replace("file-", "") : rowId);
        // Missing columns fall back to defaults: idle state, owner_only true and status "normal".
        CloudFile file = new CloudFile(id,
                contentsCursor.getInt("state", CloudContract.StateValues.STATE_IDLE.getValue()),
                contentsCursor.getString("state_extra", null), contentsCursor.getString("source_id"),
                contentsCursor.getString("name"), contentsCursor.getLong("size"),
                new Date(contentsCursor.getLong("modified")), contentsCursor.getString("description"),
                contentsCursor.getString("path"), contentsCursor.getString("parent_id"),
                contentsCursor.getString("download_page", null), contentsCursor.getString("owner_id"),
                contentsCursor.getString("mime_type"), contentsCursor.getString("md5", null),
                contentsCursor.getInt("owner_only", 1) == 1, contentsCursor.getString("status", "normal"),
                contentsCursor.getString("virus_scan_result", null), contentsCursor.getString("id3_info", null),
                contentsCursor.getString("exif", null), contentsCursor.getString("apk_info", null));
        // Any download_status above zero counts as downloaded. A missing global category reads as
        // -1.
        file.setDownloaded(contentsCursor.getInt("download_status", 0) > 0);
        file.setGlobalRequestUuid(contentsCursor.getString("global_request_uuid", null));
        file.setGlobalCategory(contentsCursor.getInt("global_category", -1));
        file.setSmallThumbnailData(contentsCursor.getString("small_thumbnail_data", null));
        file.setMediumThumbnailData(contentsCursor.getString("medium_thumbnail_data", null));
        file.setLargeThumbnailData(contentsCursor.getString("large_thumbnail_data", null));
        file.setLinkSourceId(contentsCursor.getString("link_source_id", null));
        file.setTmpName(contentsCursor.getString("tmp_name", null));
        file.setGlobalQuery(contentsCursor.getString("global_query", null));
        file.setContentsUri(contentsCursor.getContentsUri());
        return file;
    }

    /**
     * Only downloaded rows match, with the root stripped once and case ignored.
     */
    public static CloudFile findHistoryFile(String filePath) {
        CloudFile result = null;
        Uri uri = CloudContract.Files.getContentUri(false);
        String rootPath = LocalFileUtils.getRootPath();
        String pathWithoutRoot = filePath.startsWith(rootPath) ? filePath.substring(rootPath.length()) : filePath;

        Cursor cursor = PackageUtils.getContentResolver().query(uri, null,
                "LOWER(?) = LOWER(path) AND download_status > 0", new String[] { pathWithoutRoot }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return readFile(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Searches the downloaded files by words and stores the result as a global request
     *
     * @param query the words to search
     * @param offset the position of the first found item
     * @param limit the items count
     */
    public static void searchFiles(String query, int offset, int limit) {
        // An empty query yields one empty word whose pattern "%%" matches every downloaded name. A
        // whitespace-only query yields no words and stores nothing.
        String[] keyWords = query.split("\\s+");

        List<CloudFile> list;
        if (keyWords.length == 0) {
            list = new ArrayList<CloudFile>();
        }
        else {
            Uri uri = CloudContract.Files.getSearchUri(false, limit, offset);

            // Words are joined with OR inside one parenthesised group, so a name matching any word
            // qualifies, and it must also be downloaded.
            String selection = "download_status > 0 AND (name LIKE " + CloudProvider.escape("%" + keyWords[0].toLowerCase() + "%");

            // Append other search words with OR
            for (int i = 1; i < keyWords.length; i++) {
                selection = selection.concat(" OR name LIKE " + CloudProvider.escape("%" + keyWords[i].toLowerCase() + "%"));
            }
            String where = selection.concat(")");
            Cursor cursor = PackageUtils.getContentResolver().query(uri, null, where, null, null);
            list = readAll(cursor);
        }

        if (list.size() > 0) {
            // Create single request uuid
            String requestUuid = UUID.randomUUID().toString();
            for (CloudFile e : list) {
                e.setGlobalRequestUuid(requestUuid);
                e.setGlobalCategory(100);
                e.setGlobalQuery(query);
                // Positions continue from offset, so offset 20 with three results stores 20, 21
                // and 22.
                e.setGlobalPosition(offset);
                offset++;
            }
            // Every row here carries a request uuid, so all of them are stored as pending global
            // files.
            processPendingFiles(list);
        }
    }

    /**
     * Returns the local path of a file or of a folder.
     *
     * @param id source id
     * @param isLocal true for a file, false for a folder
     * @return the local path or null
     */
    public static String getFilePath(String id, boolean isLocal) {
        if (isLocal) {
            CloudFile tmpFile = findCloudFile(id);
            if (tmpFile != null) {
                return tmpFile.getLocalPath();
            }
        } else {
            CloudFolder tmpFolder = CloudFolderStore.findFolder(id, false);
            if (tmpFolder != null) {
                // Stored folder paths are relative to the root path.
                return LocalFileUtils.concatPath(LocalFileUtils.getRootPath(), tmpFolder.getPath());
            }
        }
        return null;
    }

    public static boolean deleteFile(File fileEntity, boolean cloudTreePath, final ProcessorTransaction.Callback callback) {
        return deleteFileRecursive(fileEntity, cloudTreePath, false, callback);
    }

    public static boolean deleteFileRecursive(File fileEntity, boolean cloudTreePath,
                                              boolean removeCache, final ProcessorTransaction.Callback callback) {
        if (cloudTreePath) {
            // Parent and grandparent are dropped from the media observer before the file itself is
            // deleted.
            removeFromMediaStore(fileEntity.getParentFile());
            if (fileEntity.getParentFile() != null) {
                removeFromMediaStore(fileEntity.getParentFile().getParentFile());
            }
        }

        ProcessorTransaction t = new ProcessorTransaction();
        boolean isOk = android.support.customtabs.a_2.a(fileEntity, cloudTreePath, removeCache, t);
        t.commit(callback);
        return isOk;
    }

    /**
     * Each file is deleted in its own transaction and only the last one carries the callback, so
     * it fires once, after all the others. The non-short-circuit & keeps deleting after a failure
     * and reports false if any deletion failed.
     */
    public static boolean deleteFiles(File[] fileEntities, boolean cloudTreePath,
                                      final ProcessorTransaction.Callback callback) {
        boolean result = false;
        if (!android.support.customtabs.a_2.a(fileEntities)) {
            boolean allDeleted = true;
            for (int i = 0; i < fileEntities.length - 1; i++) {
                allDeleted &= deleteFileRecursive(fileEntities[i], true, false, null);
            }
            result = allDeleted & deleteFileRecursive(fileEntities[fileEntities.length - 1], true, false, callback);
        }

        return result;
    }

    private static void removeFromMediaStore(File fileEntity) {
        LocalFileObserver.getInstance(PackageUtils.getAppContext()).remove(fileEntity);
    }

    public static boolean renameFile(File fileEntity, String newName, final ProcessorTransaction.Callback callback) {
        ProcessorTransaction t = new ProcessorTransaction();
        boolean isOk = android.support.customtabs.a_2.a(fileEntity, newName, t);
        t.commit(new FileRenamedCallback(newName, null));
        return isOk;
    }

    public static void updateFiles(ArrayList<CloudFile> files, final ProcessorTransaction.Callback callback) {
        ProcessorTransaction t = new ProcessorTransaction();
        HashSet<String> changedFolders = new HashSet<String>();
        for (CloudFile entity : files) {
            android.support.customtabs.a_2.b(entity, true, t);
            // Parent ids are collected as given, null included, for the callback.
            changedFolders.add(entity.getParentId());
        }

        t.commit(new FilesUpdatedCallback(changedFolders, callback));
    }

    /**
     * A row with link_source_id resolves its link target, from the cursor's cached map when
     * present, otherwise from the provider. A row without one looks up the file linking to it in
     * LINKED_FILES_MAP, or gives null when that map is absent.
     */
    public static CloudFile readLinkedFile(ContentsCursor cursor) {
        CloudFile file;
        String parentId = cursor.getString("link_source_id", null);

        if (!TextUtils.isEmpty(parentId)) {
            FileMap cloudFiles = (FileMap) cursor.getAdditionalObj("CLOUD_FILES_MAP");

            if (cloudFiles != null) {
                file = (CloudFile) cloudFiles.get(parentId);
            }
            else {
                file = findCloudFile(parentId);
            }
        }
        else {
            FileMap linkedFile = (FileMap) cursor.getAdditionalObj("LINKED_FILES_MAP");

            if (linkedFile != null) {
                file = (CloudFile) linkedFile.get(cursor.getString("source_id"));
            }
            else {
                file = null;
            }
        }

        return file;
    }

    public static CloudContract.UploadInfoMap getUploadInfo(ContentsCursor cursor) {
        CloudContract.UploadInfoMap up = null;

        Object uploadsCache = cursor.getAdditionalObj("add_upload_info");
        // Any other extra object, or none, gives null.
        if (uploadsCache instanceof CloudContract.UploadInfoMap) {
            up = (CloudContract.UploadInfoMap) uploadsCache;
        }

        return up;
    }

    /**
     * Looks the upload record of the cursor's row up in the cached uploads
     *
     * @param cursor - data cursor
     * @return upload record if exists
     */
    public static CloudContract.UploadEntry getUploadRecord(ContentsCursor cursor) {
        CloudContract.UploadEntry result = null;
        CloudContract.UploadInfoMap cachedRecord = getUploadInfo(cursor);
        if (cachedRecord != null) {
            result = (CloudContract.UploadEntry) cachedRecord.get(cursor.getString("source_id"));
            // Rows for local files may have their upload keyed by the id derived from their local
            // path, so that id is tried second.
            if (result == null) {
                if (StorageUtils.isLocalFileId(cursor.getString("source_id")) && !TextUtils.isEmpty(cursor.getLocalPath())) {
                    result = (CloudContract.UploadEntry) cachedRecord.get(LocalFileUtils.getSourceIdFromPath(cursor.getLocalPath()));
                }
            }
        }
        return result;
    }

    public static boolean isUploadActive(ContentsCursor cursor, boolean untrusted) {
        boolean result;
        // With untrusted set, the row's uploading column is ignored and only the cached uploads
        // decide.
        if (!untrusted && cursor.getInt("uploading", 0) == 1) {
            result = true;
        }
        // Load from the cached uploads
        else {
            CloudContract.UploadEntry up = getUploadRecord(cursor);
            result = up != null && UploadInfo.UploadStatus.ACTIVE_STATUS.contains(up.getUploadInfo().getStatus());
        }
        return result;
    }

    @Deprecated
    public static void setFileStatus(CloudFile file, String status) {
        if (!TextUtils.equals(file.getStatus(), status)) {
            ProcessorTransaction t = new ProcessorTransaction();
            android.support.customtabs.a_2.a(file, status, true, t);
            t.commit(null);
        }
    }

    /**
     * True only for local files with a path that exactly equals the path of a queued upload. Any
     * other row is never pending.
     */
    public static boolean isUploadPending(ContentsCursor cursorItem) {
        long id;
        final String filePath;

        EnumSet<UploadInfo.UploadStatus> statuses = UploadInfo.QUEUE_STATUSES;

        if (cursorItem.isLocalFile() && !TextUtils.isEmpty(cursorItem.getLocalPath())) {
            filePath = cursorItem.getLocalPath();

            // check if file is already in up queue
            List<UploadInfo> list = Api.getInstance().getUploads(statuses, null);
            id = -1;
            if (list.size() > 0) {
                for (UploadInfo info : list) {
                    if (TextUtils.equals(filePath, info.getPath())) {
                        id = info.getId();
                        break;
                    }
                }
            }
        }
        else {
            id = -1;
        }

        return id > -1;
    }

    // History

    public static Uri getHistoryUri(long id) {
        // Id 0 addresses the whole table (used for inserts); any other id addresses that row.
        return id == 0L ? CloudContract.History.getContentUri() : CloudContract.History.getItemUri(id);
    }

    public static void insertHistory(HistoryOperation operation, boolean asBatch, ProcessorTransaction t) {
        Logger.d("HistoryOperation", "Insert: " + operation.toString());
        ContentValues values = new ContentValues();
        values.put("operation_type", Integer.valueOf(operation.getType().getValue()));
        values.put("source_id", operation.getSourceId());
        values.put("operation_finish_time", Long.valueOf(operation.getFinishTime()));
        t.add(ContentProviderOperation.newInsert(BatchUri.of(getHistoryUri(0L), asBatch)).withValues(values).build());
    }

    public static void addHistory(CloudContract.OperationTypeValues type, String sourceId) {
        ContentValues values = new ContentValues();
        values.put("operation_type", Integer.valueOf(type.getValue()));
        values.put("source_id", sourceId);
        values.put("operation_finish_time", Long.valueOf(System.currentTimeMillis()));
        ProcessorTransaction t = new ProcessorTransaction();
        t.insert(getHistoryUri(0L), values, null, null);
        t.commit(new HistoryAddedCallback());
    }

    public static void updateHistory(long id, HistoryOperation operation, boolean asBatch, ProcessorTransaction t) {
        ContentValues values = new ContentValues();
        values.put("operation_type", Integer.valueOf(operation.getType().getValue()));
        values.put("source_id", operation.getSourceId());
        values.put("operation_finish_time", Long.valueOf(operation.getFinishTime()));
        t.add(ContentProviderOperation.newUpdate(BatchUri.of(getHistoryUri(id), asBatch)).withValues(values).build());
    }

    public static HistoryOperation findHistory(String sourceId) {
        Cursor cursor = PackageUtils.getContentResolver().query(HistoryQuery.getUri(), null, "source_id=?", new String[] { sourceId }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    CursorWrapperEx ex = new CursorWrapperEx(cursor);
                    return new HistoryOperation(ex.getLong("_id"),
                            CloudContract.OperationTypeValues.getEnum(ex.getInt("operation_type")),
                            ex.getString("source_id"), ex.getLong("operation_finish_time"));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public static String[] getHistorySourceIds() {
        String[] projection = { "DISTINCT source_id" };
        Cursor cursor = PackageUtils.getContentResolver().query(HistoryQuery.getUri(), projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ArrayList<String> sourceIds = new ArrayList<>(cursor.getCount());
                    do {
                        sourceIds.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                    return android.support.customtabs.a_2.a(sourceIds, String.class);
                }
            } finally {
                cursor.close();
            }
        }
        return new String[0];
    }

    /**
     * Updates the existing row for the source id, or inserts one. Only the first matching row is
     * looked at.
     */
    public static void saveHistory(String sourceId, CloudContract.OperationTypeValues type, long finishTime) {
        ProcessorTransaction t = new ProcessorTransaction();
        HistoryOperation existing = findHistory(sourceId);
        HistoryOperation operation = new HistoryOperation(existing != null ? existing.getId() : 0L, type, sourceId, finishTime);
        if (existing != null) {
            updateHistory(existing.getId(), operation, false, t);
        } else {
            insertHistory(operation, false, t);
        }
        t.commit(new HistorySavedCallback());
    }

    public static void saveHistory(HistoryOperation[] operations) {
        ProcessorTransaction t = new ProcessorTransaction();
        for (HistoryOperation operation : operations) {
            HistoryOperation existing = findHistory(operation.getSourceId());
            if (existing != null) {
                updateHistory(existing.getId(), operation, false, t);
            } else {
                insertHistory(operation, false, t);
            }
        }
        t.commit(new HistoryBatchSavedCallback());
    }

    /**
     * Re-attaches history saved by removeHistory to files that now have new source ids. Files are
     * matched by FileKey (modified time and size). A match renames the user cache entry and is
     * removed from the map, so it is used only once. Unmatched files get a fresh add-to-library
     * entry stamped now. The map passed in is modified.
     */
    public static void restoreHistory(File[] files, HashMap<FileKey, HistoryOperation> operations) {
        ArrayList<HistoryOperation> restored = new ArrayList<>(files.length);
        for (File file : files) {
            String sourceId = LocalFileUtils.getSourceId(file);
            FileKey key = LocalFileUtils.findKey(file, operations.keySet());
            HistoryOperation operation = operations.get(key);
            if (operation == null) {
                operation = new HistoryOperation(0L, CloudContract.OperationTypeValues.TYPE_ADD_TO_LIBRARY_FROM_ACCOUNT,
                        sourceId, System.currentTimeMillis());
            } else {
                FileCache.getInstance().rename(operation.getSourceId(), sourceId, FileCache.CacheType.USER);
                operation.setSourceId(sourceId);
                operations.remove(key);
            }
            restored.add(operation);
        }
        saveHistory(restored.toArray(new HistoryOperation[restored.size()]));
    }

    public static HashMap<FileKey, HistoryOperation> removeHistory(CloudFile[] files) {
        HashMap<FileKey, HistoryOperation> operations = new HashMap<>();
        ArrayList<String> sourceIds = new ArrayList<>(files.length);
        for (CloudFile file : files) {
            HistoryOperation operation = findHistory(file.getSourceId());
            if (operation != null) {
                // The key is modified time plus size, so two files with equal values collide and
                // the later history row replaces the earlier one in the map.
                operations.put(new FileKey(file.getModified().getTime(), file.getSize()), operation);
                sourceIds.add(file.getSourceId());
            }
        }
        if (sourceIds.size() > 0) {
            String[] ids = sourceIds.toArray(new String[sourceIds.size()]);
            ProcessorTransaction t = new ProcessorTransaction();
            Uri uri = CloudContract.History.getContentUri();
            String typeSelection = 0 != 0 ? " AND operation_type=" + ((CloudContract.OperationTypeValues) null).getValue() : "";
            String selection = "source_id IN (" + CloudProvider.joinEscaped(ids) + ")";
            // Every history row for the collected ids is deleted, not only the first one
            // findHistory returned.
            t.delete(uri, selection + typeSelection, null);
            t.commit(new HistoryRemovedCallback());
        }
        return operations;
    }

    // Invites

    private static CloudInvite readInvite(Cursor cursor) {
        return new CloudInvite(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5));
    }

    public static CloudInvite findInvite(String sourceId, String userId) {
        CloudInvite invite = null;
        Cursor cursor = PackageUtils.getContentResolver().query(CloudContract.Invites.getContentUri(), InvitesQuery.PROJECTION,
                "source_id=? AND (user_id=? OR LOWER(user_id)=?)", new String[] { sourceId, userId, userId.toLowerCase() }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return readInvite(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return invite;
    }

    /**
     * Case-insensitive match. Null for a null list or an empty user id.
     */
    public static CloudInvite findInviteByUser(ArrayList<CloudInvite> invites, String userId) {
        if (invites != null && !TextUtils.isEmpty(userId)) {
            for (CloudInvite invite : invites) {
                if (userId.equalsIgnoreCase(invite.getUserId())) {
                    return invite;
                }
            }
            return null;
        }
        return null;
    }

    public static ArrayList<CloudInvite> loadInvites(String sourceId) {
        Cursor cursor = PackageUtils.getContentResolver().query(CloudContract.Invites.getContentUri(), InvitesQuery.PROJECTION,
                "source_id=?", new String[] { sourceId }, null);
        ArrayList<CloudInvite> invites;
        if (cursor != null) {
            try {
                invites = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    invites.add(readInvite(cursor));
                }
            } finally {
                cursor.close();
            }
        } else {
            invites = new ArrayList<>();
        }
        return invites;
    }

    public static CloudInvite[] getPendingInvites() {
        ArrayList<CloudInvite> invites = new ArrayList<>();
        Cursor cursor = PackageUtils.getContentResolver().query(CloudContract.Invites.getContentUri(), PendingInvitesQuery.PROJECTION,
                "status IN ( 'Created', 'Removing')", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    invites.add(readInvite(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        // Returns an empty array, never null, when nothing is pending.
        CloudInvite[] result = new CloudInvite[invites.size()];
        invites.toArray(result);
        return result;
    }

    /**
     * Matches each server invite to a stored one, first by user id and then case-insensitively by
     * email or value. Matched invites are taken out of the list, so whatever remains afterwards is
     * absent on the server and is deleted in a second transaction. That transaction starts only
     * after the first one has committed.
     */
    public static void mergeInvites(CloudFolder folder, InviteModel[] models) {
        ArrayList<CloudInvite> invites = loadInvites(folder.getSourceId());
        ProcessorTransaction t = new ProcessorTransaction();
        boolean hasNewInvites = false;
        for (InviteModel model : models) {
            if (model.getUser() != null) {
                // The email is filled from the invite value first, because the fallback match
                // below compares by email.
                model.getUser().setEmail(model.getValue());
                String userId = model.getUser().getId();
                CloudInvite invite = null;
                if (invites != null && !TextUtils.isEmpty(userId)) {
                    for (CloudInvite candidate : invites) {
                        if (TextUtils.equals(candidate.getUserId(), userId)) {
                            invite = candidate;
                            break;
                        }
                    }
                }
                if (invite == null) {
                    invite = findInviteByUser(invites, model.getUser().getEmail());
                }
                if (invite != null) {
                    android.support.customtabs.a_2.a(invite.id, model, true, t);
                    // Removing the match means each stored invite is claimed at most once and is
                    // not deleted later as stale.
                    invites.remove(invite);
                } else {
                    android.support.customtabs.a_2.a(folder.getSourceId(), model, true, t);
                    hasNewInvites = true;
                }
                SyncService.syncUser(model.getUser().getId(), model.getUser().getEmail());
            } else {
                CloudObject entry = findInviteByUser(invites, model.getValue());
                if (entry != null) {
                    android.support.customtabs.a_2.a(entry.id, model, true, t);
                    invites.remove(entry);
                } else {
                    android.support.customtabs.a_2.a(folder.getSourceId(), model, true, t);
                    hasNewInvites = true;
                }
                if (android.support.customtabs.a_2.c(model.getValue(), false) == null) {
                    android.support.customtabs.b_2.b(model.getValue(), true, t);
                }
            }
        }
        t.commit(new InvitesMergedCallback());
        if (hasNewInvites) {
            CloudFolderStore.updateFolder(folder, true);
        }
        // Remove the invites that the server no longer has
        if (invites.size() > 0) {
            ProcessorTransaction removeTransaction = new ProcessorTransaction();
            for (CloudInvite invite : invites) {
                android.support.customtabs.a_2.a(invite.id, true, removeTransaction);
            }
            removeTransaction.commit(new InvitesRemovedCallback());
            // An empty server list for a shared folder triggers a folder resync after the stale
            // invites are removed.
            if (models.length == 0 && folder.isShared()) {
                SyncService.syncFolder(folder.getSourceId());
            }
        }
    }

    public static void addInvites(CloudFolder folder, String[] userIds, String permissions) {
        String sourceId = folder.getSourceId();
        ProcessorTransaction t = new ProcessorTransaction();
        String currentUser = UserUtils.getUserEmail();
        for (String userId : userIds) {
            // Existing invites and the current user, compared ignoring case, are skipped. New rows
            // start as "Created" with no invite id, which getPendingInvites picks up.
            if (findInvite(sourceId, userId) == null && !userId.equalsIgnoreCase(currentUser)) {
                ContentValues values = new ContentValues();
                values.put("invite_id", (String) null);
                values.put("source_id", sourceId);
                values.put("user_id", userId);
                values.put("permissions", permissions);
                values.put("status", "Created");
                t.add(ContentProviderOperation.newInsert(BatchUri.of(CloudContract.Invites.getContentUri(), true)).withValues(values).build());
                if (android.support.customtabs.a_2.c(userId, false) == null) {
                    android.support.customtabs.b_2.b(userId, true, t);
                }
            }
        }
        t.commit(new InvitesAddedCallback(folder));
    }

    public static void deleteInvite(long id) {
        ProcessorTransaction t = new ProcessorTransaction();
        android.support.customtabs.a_2.a(id, true, t);
        t.commit(new InviteDeletedCallback());
    }

    public static void updateInvite(String sourceId, String userId, String permissions) {
        // Null permissions make this a no-op.
        if (permissions != null) {
            CloudInvite invite = findInvite(sourceId, userId);
            if (invite != null) {
                ProcessorTransaction t = new ProcessorTransaction();
                android.support.customtabs.a_2.a(invite.id, null, userId, permissions, null, true, t);
                t.commit(new InviteUpdatedCallback(invite, userId));
            }
        }
    }

    public static void setInvitesStatus(String sourceId, String[] userIds, String status) {
        ProcessorTransaction t = new ProcessorTransaction();
        for (String userId : userIds) {
            CloudObject invite = findInvite(sourceId, userId);
            if (invite != null) {
                android.support.customtabs.a_2.a(invite.id, null, userId, null, status, true, t);
            }
            t.applyBatch((ProcessorTransaction.Callback) null);
        }
        t.commit(new InvitesStatusCallback());
    }

    // Local folders

    private static HashMap<String, CloudItemModel> mapByName(CloudItemModel[] items) {
        HashMap<String, CloudItemModel> map = new HashMap<>(items.length);
        if (items.length > 0) {
            if (items[0] instanceof CloudFileModel) {
                for (CloudItemModel item : items) {
                    String name = ((CloudFileModel) item).getName();
                    if (!TextUtils.isEmpty(name)) {
                        map.put(name.toLowerCase(), item);
                    }
                }
            } else if (items[0] instanceof CloudFolderModel) {
                for (CloudItemModel item : items) {
                    String name = ((CloudFolderModel) item).getName();
                    if (!TextUtils.isEmpty(name)) {
                        map.put(name.toLowerCase(), item);
                    }
                }
            }
        }
        return map;
    }

    private static boolean containsFile(ArrayList<File> files, CloudFile file) {
        String path = file.getLocalPath();
        if (!TextUtils.isEmpty(path)) {
            for (File candidate : files) {
                if (candidate.isFile() && candidate.getAbsolutePath().equalsIgnoreCase(path)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private static boolean containsFolder(ArrayList<File> files, CloudFolder folder) {
        String path = folder.getLocalPath();
        if (!TextUtils.isEmpty(path)) {
            for (File candidate : files) {
                if (candidate.isDirectory() && candidate.getAbsolutePath().equalsIgnoreCase(path)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private static boolean isUploading(List<UploadInfo> uploads, CloudFile file) {
        String sourceId = file.getSourceId();
        for (UploadInfo info : uploads) {
            // The upload's own source id is used, or the id derived from its path when it has
            // none.
            if (TextUtils.equals(sourceId, !TextUtils.isEmpty(info.getSourceId()) ? info.getSourceId()
                    : LocalFileUtils.getSourceIdFromPath(info.getPath()))) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasUploads(List<UploadInfo> uploads, CloudFolder folder) {
        // The trailing separator keeps a folder "/a/b" from claiming uploads under "/a/bc". The
        // comparison ignores case.
        String prefix = LocalFileUtils.withTrailingSeparator(folder.getLocalPath().toLowerCase());
        for (UploadInfo info : uploads) {
            if (info.getPath().toLowerCase().startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reconciles one on-disk folder with its local entries. Disk items with no matching cloud item
     * by case-insensitive name are collected, stale local rows are removed, the collected items
     * are stored, and the folder URI is notified last.
     */
    public static void syncLocalFolder(String folderId, String path, CloudFolderModel[] folders, CloudFileModel[] files) {
        List<UploadInfo> uploads = Api.getInstance().getUploads(UploadInfo.QUEUE_STATUSES, null);
        File[] localFiles = LocalFileUtils.listFiles(path, false, FileTypes.fileFilter(), FileTypes.folderFilter());
        FileMap readerFiles;
        if (PackageUtils.is4sharedReader()) {
            CloudFile[] accountFiles = listFiles("my_account", FileProcessor$FilesType.LOCALS);
            readerFiles = new FileMap<>(accountFiles);
        } else {
            readerFiles = null;
        }
        HashMap<String, CloudItemModel> filesByName = mapByName(files);
        HashMap<String, CloudItemModel> foldersByName = mapByName(folders);
        ArrayList<File> newFiles = new ArrayList<>(64);
        if (localFiles != null) {
            for (File file : localFiles) {
                File target;
                // A shortcut stands in for its target. A shortcut that cannot be resolved is
                // skipped entirely.
                if (ShortcutResolver.isShortcut(file)) {
                    target = new ShortcutResolver(file.getAbsolutePath()).getTargetFile();
                    if (target == null) {
                        continue;
                    }
                } else {
                    target = file;
                }
                if (readerFiles != null && PackageUtils.is4sharedReader()) {
                    CloudFile accountFile = (CloudFile) readerFiles.get(LocalFileUtils.getSourceId(target));
                    if (accountFile != null) {
                        ProcessorTransaction t = new ProcessorTransaction();
                        android.support.customtabs.a_2.b(accountFile, true, t);
                        t.commit(null);
                    }
                }
                boolean directory = target.isDirectory();
                boolean existsInCloud;
                if (directory) {
                    if (target.isDirectory()) {
                        CloudItemModel folder = foldersByName.get(target.getName().toLowerCase());
                        if (folder instanceof CloudFolderModel) {
                            existsInCloud = !LocalFileUtils.isLocalSourceId(((CloudFolderModel) folder).getId());
                        } else {
                            existsInCloud = false;
                        }
                    } else {
                        existsInCloud = false;
                    }
                } else if (target.isFile()) {
                    CloudItemModel cloudFile = filesByName.get(target.getName().toLowerCase());
                    if (cloudFile instanceof CloudFileModel) {
                        // A cloud file counts as present when its id is not local and either the
                        // sizes match or it is a link type, whose size need not match.
                        existsInCloud = !LocalFileUtils.isLocalSourceId(((CloudFileModel) cloudFile).getId())
                                && (target.length() == ((CloudFileModel) cloudFile).getSize()
                                || MimeUtils.isLinkMimeType(((CloudFileModel) cloudFile).getMimeType()));
                    } else {
                        existsInCloud = false;
                    }
                } else {
                    existsInCloud = false;
                }
                // Files are always collected. Directories are collected only when they are neither
                // hidden nor system folders.
                if (!existsInCloud && (!directory || !LocalFileUtils.isHiddenFolder(target) && !LocalFileUtils.isSystemFolder(target))) {
                    LocalFileUtils.getSourceId(file);
                    newFiles.add(file);
                }
            }
        }
        CloudFile[] storedFiles = listFiles(folderId, FileProcessor$FilesType.LOCALS);
        CloudFolder[] storedFolders = CloudFolderStore.listFolders(folderId, FileProcessor$FilesType.LOCALS);
        if (!android.support.customtabs.a_2.a((Object[]) storedFiles) || !android.support.customtabs.a_2.a(storedFolders)) {
            // Remove the entries whose local files are gone
            ProcessorTransaction t = new ProcessorTransaction();
            for (CloudFile storedFile : storedFiles) {
                // Stored local rows are removed when their file is no longer listed on disk and no
                // queued upload still refers to them.
                if (!containsFile(newFiles, storedFile) && !isUploading(uploads, storedFile)) {
                    android.support.customtabs.a_2.b(storedFile, true, t);
                }
            }
            for (CloudFolder storedFolder : storedFolders) {
                if (!containsFolder(newFiles, storedFolder) && !hasUploads(uploads, storedFolder)) {
                    android.support.customtabs.b_2.a(storedFolder, t);
                    android.support.customtabs.b_2.c(storedFolder, true, t);
                }
            }
            t.commit(null);
        }
        addLocalFiles(path, newFiles);
        ChangeNotifier.getInstance().notifyChange(CloudContract.Files.getFolderUri(folderId));
    }

    private static void addLocalFiles(String path, ArrayList<File> files) {
        if (!android.support.customtabs.a_2.a((Collection) files)) {
            CloudFolder folder = CloudFolderStore.findFolderByPath(path);
            // The folder is looked up by path, then by the id derived from the path. If both fail,
            // nothing is stored.
            if (folder == null) {
                folder = CloudFolderStore.findFolderBySourceId(LocalFileUtils.getFolderSourceId(path));
                if (folder == null) {
                    return;
                }
            }
            ProcessorTransaction t = new ProcessorTransaction();
            for (File file : files) {
                File target;
                if (ShortcutResolver.isShortcut(file)) {
                    target = new ShortcutResolver(file.getAbsolutePath()).getTargetFile();
                    if (target == null) {
                        continue;
                    }
                } else {
                    target = file;
                }
                if (target.isDirectory()) {
                    CloudFolderModel folderModel = new CloudFolderModel();
                    File resolved;
                    if (ShortcutResolver.isShortcut(file)) {
                        resolved = new ShortcutResolver(file.getAbsolutePath()).getTargetFile();
                    } else {
                        resolved = file;
                    }
                    // The id and path come from the entry as listed (the shortcut itself), while
                    // name and child counts come from the resolved target.
                    folderModel.setId(LocalFileUtils.getSourceId(file));
                    folderModel.setDescription(null);
                    folderModel.setName(resolved.getName());
                    folderModel.setParentId(folder.getSourceId());
                    folderModel.setPath(file.getAbsolutePath());
                    folderModel.setModified(new Date(file.lastModified()));
                    folderModel.setAccess("private");
                    int folderCount = LocalFileUtils.countChildren(resolved, true);
                    // Folders are subtracted from the second count: with 10 from it and 3 folders,
                    // 7 files are stored.
                    int fileCount = LocalFileUtils.countChildren(resolved, false) - folderCount;
                    folderModel.setNumChildren(folderCount);
                    folderModel.setNumFiles(fileCount);
                    folderModel.setOwnerId(UserUtils.getUserId());
                    folderModel.setPermissions("read");
                    folderModel.setPasswordProtected(false);
                    folderModel.setFolderLink(null);
                    folderModel.setStatus("normal");
                    folderModel.setHasMembers(false);
                    folderModel.setUserPermissions("owner");
                    CloudFolder existingFolder = CloudFolderStore.findFolder(folderModel.getId(), false);
                    if (existingFolder != null) {
                        android.support.customtabs.b_2.a(existingFolder.id, folderModel, existingFolder, false, false, false, true, t);
                        continue;
                    }
                    android.support.customtabs.b_2.a(folderModel, false, false, false, true, t);
                    continue;
                }
                CloudFileModel fileModel = new CloudFileModel();
                File resolved;
                if (ShortcutResolver.isShortcut(file)) {
                    resolved = new ShortcutResolver(file.getAbsolutePath()).getTargetFile();
                } else {
                    resolved = file;
                }
                fileModel.setId(LocalFileUtils.getSourceId(file));
                fileModel.setName(resolved.getName());
                fileModel.setSize(resolved.length());
                // Size is taken from the resolved target, but the modified time from the listed
                // entry.
                fileModel.setModified(new Date(file.lastModified()));
                fileModel.setPath(file.getAbsolutePath());
                fileModel.setParentId(folder.getSourceId());
                fileModel.setDownloadPage(null);
                fileModel.setOwnerId(UserUtils.getUserId());
                fileModel.setMimeType(LocalFileUtils.getMimeType(resolved));
                fileModel.setMd5(null);
                fileModel.setOwnerOnly(false);
                fileModel.setStatus("normal");
                fileModel.setVirusScanResult("not checked");
                fileModel.setId3(null);
                fileModel.setExif(null);
                CloudFile cloudFile = CloudFile.fromModel(fileModel);
                CloudFile existingFile = findCloudFile(cloudFile.getSourceId());
                if (existingFile != null) {
                    android.support.customtabs.a_2.a(existingFile, cloudFile, true, t);
                } else {
                    android.support.customtabs.a_2.a(cloudFile, true, t);
                }
                if (PackageUtils.is4sharedReader()) {
                    android.support.customtabs.a_2.a(target, true, t);
                }
            }
            t.commit(new LocalFilesAddedCallback(folder));
        }
    }

    // Notifications

    public static synchronized void mergeNotifications(CloudNotification[] notifications) {
        ProcessorTransaction t = new ProcessorTransaction();
        // Only the first notification is merged
        for (int i = 0; i <= 0; i++) {
            CloudNotification notification = notifications[0];
            CloudNotification existing = findNotification(notification.getSourceId());
            HistoryOperation history = findHistory(notification.getSourceId());
            if (existing != null) {
                // A notification the user has already seen keeps STATUS_SEEN, so re-merging the
                // server copy does not bring it back as new.
                if (existing.getStatus() == CloudNotification.NotificationStatus.STATUS_SEEN) {
                    notification.setStatus(CloudNotification.NotificationStatus.STATUS_SEEN);
                }
                android.support.customtabs.a_2.a(existing.id, notification, true, t);
            } else {
                android.support.customtabs.a_2.a(notification, true, t);
            }
            // -1 marks the absence of a history row and leads to an insert. An existing row is
            // updated, with its finish time set to the notification's creation time.
            long historyId = history != null ? history.getId() : -1L;
            HistoryOperation operation = new HistoryOperation(historyId,
                    CloudContract.OperationTypeValues.TYPE_NOTIFICATION, notification.getSourceId(), notification.getCreated().getTime());
            if (operation.getId() > -1L) {
                updateHistory(operation.getId(), operation, true, t);
            } else {
                insertHistory(operation, true, t);
            }
        }
        t.commit(new NotificationsMergedCallback());
    }

    public static CloudNotification findNotification(String sourceId) {
        CloudNotification notification = null;
        Cursor cursor = PackageUtils.getContentResolver().query(NotificationsQuery.getUri(), null, "source_id=?",
                new String[] { String.valueOf(sourceId) }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return readNotification(new CursorWrapperEx(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return notification;
    }

    public static CloudNotification[] findNotifications(String[] sourceIds) {
        String selection = "source_id in (" + CloudProvider.joinEscaped(sourceIds) + ")";
        Cursor cursor = PackageUtils.getContentResolver().query(NotificationsQuery.getUri(), null, selection, null, null);
        if (cursor != null) {
            CursorWrapperEx ex = new CursorWrapperEx(cursor);
            try {
                if (cursor.moveToFirst()) {
                    CloudNotification[] notifications = new CloudNotification[cursor.getCount()];
                    int index = 0;
                    do {
                        notifications[index++] = readNotification(ex);
                    } while (cursor.moveToNext());
                    return notifications;
                }
            } finally {
                cursor.close();
            }
        }
        return new CloudNotification[0];
    }

    /**
     * need_highlight is stored as text and is true only for the string "true".
     */
    private static CloudNotification readNotification(CursorWrapperEx ex) {
        return new CloudNotification(ex.getLong("_id"), ex.getInt("state"), ex.getString("state_extra"),
                ex.getString("source_id"), ex.getString("type"), ex.getString("status"),
                Boolean.toString(true).equals(ex.getString("need_highlight")), ex.getString("sender"),
                new Date(ex.getLong("created")), ex.getString("title"), ex.getString("body"),
                ex.getString("asset_source_id"), ex.getString("asset_mime_type"), ex.getString("asset_file_name"),
                ex.getString("asset_sharing_url"));
    }

    public static List<CloudNotification> getDirtyNotifications() {
        List<CloudNotification> notifications = new ArrayList<>();
        Cursor cursor = PackageUtils.getContentResolver().query(DirtyNotificationsQuery.getUri(), DirtyNotificationsQuery.PROJECTION,
                DirtyNotificationsQuery.getSelection(), null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    Logger.d("NotificationProcessor", "Dirty Notification: " + Long.toString(id));
                    // A row deleted since the first query is skipped.
                    CloudNotification notification = findNotificationById(id);
                    if (notification != null) {
                        Logger.d("NotificationProcessor", "Notification Title: " + notification.getTitle());
                        notifications.add(notification);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return notifications;
    }

    public static List<CloudNotification> getNewNotifications(boolean sortByCreated, int limit, boolean mediaOnly) {
        Logger.d("NotificationProcessor", "*** Looking for new notifications");
        List<CloudNotification> notifications = new ArrayList<>();
        String[] selectionArgs = { CloudNotification.NotificationStatus.STATUS_NEW.toString() };
        Cursor cursor = PackageUtils.getContentResolver().query(NotificationsQuery.getUri(), null, "status=?", selectionArgs,
                sortByCreated ? "created ASC" : null);
        if (cursor != null) {
            CursorWrapperEx ex = new CursorWrapperEx(cursor);
            int count = 0;
            try {
                while (cursor.moveToNext()) {
                    CloudNotification notification = readNotification(ex);
                    if (mediaOnly) {
                        if (!android.support.customtabs.a_2.a(notification)) {
                            continue;
                        }
                        String mimeType = notification.getAssetMimeType();
                        String fileName = notification.getAssetFileName();
                        if (!MimeUtils.isMediaMimeType(mimeType)
                                && !FileTypes.isAudioExtension(LocalFileUtils.getExtension(fileName))
                                && !FileTypes.isVideoExtension(LocalFileUtils.getExtension(fileName))) {
                            continue;
                        }
                    }
                    notifications.add(notification);
                    count++;
                    // A limit of zero or less means no limit. Only notifications that pass the
                    // media filter count.
                    if (limit > 0 && count == limit) {
                        break;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return notifications;
    }

    public static CloudNotification findNotificationById(long id) {
        CloudNotification notification = null;
        Cursor cursor = PackageUtils.getContentResolver().query(NotificationsQuery.getUri(), null, "_id=?",
                new String[] { String.valueOf(id) }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return readNotification(new CursorWrapperEx(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return notification;
    }

    public static void markNotificationSeen(String sourceId) {
        Uri uri = CloudContract.Notifications.getContentUri();
        ContentValues values = new ContentValues();
        values.put("status", CloudNotification.NotificationStatus.STATUS_SEEN.toString());
        ProcessorTransaction t = new ProcessorTransaction();
        // Every row with this source id is marked seen.
        t.update(uri, values, "source_id=?", new String[] { sourceId });
        t.commit(new NotificationSeenCallback(sourceId));
    }

    // Shares

    public static synchronized void mergeShares(ShareModel[] shares) {
        ProcessorTransaction t = new ProcessorTransaction();
        // Existing shares are updated in place by row id and new ones inserted, with the same
        // columns either way.
        for (ShareModel share : shares) {
            long rowId = findShareRowId(share.getId());
            if (rowId != -1L) {
                ContentValues values = new ContentValues();
                values.put("source_id", share.getId());
                values.put("name", share.getName());
                values.put("type", share.getType());
                values.put("created", Long.valueOf(share.getCreated().getTime()));
                values.put("permissions", share.getPermissions());
                values.put("content_id", share.getContentId());
                t.add(ContentProviderOperation.newUpdate(BatchUri.of(CloudContract.Shares.getItemUri(rowId), true)).withValues(values).build());
            } else {
                ContentValues values = new ContentValues();
                values.put("source_id", share.getId());
                values.put("name", share.getName());
                values.put("type", share.getType());
                values.put("created", Long.valueOf(share.getCreated().getTime()));
                values.put("permissions", share.getPermissions());
                values.put("content_id", share.getContentId());
                t.add(ContentProviderOperation.newInsert(BatchUri.of(CloudContract.Shares.getContentUri(), true)).withValues(values).build());
            }
            t.applyBatch((ProcessorTransaction.Callback) null);
        }
        t.commit(new SharesMergedCallback());
    }

    /**
     * With an empty array ids stays null and no selection is set, so the delete removes every
     * share row.
     */
    public static synchronized void deleteSharesExcept(ShareModel[] shares) {
        String[] ids = null;
        int index = 0;
        for (ShareModel share : shares) {
            if (ids == null) {
                ids = new String[shares.length];
            }
            ids[index++] = share.getId();
        }
        ProcessorTransaction t = new ProcessorTransaction();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(
                BatchUri.of(Uri.withAppendedPath(CloudContract.getBaseUri(), "shares"), true));
        if (ids != null && ids.length > 0) {
            builder.withSelection("source_id NOT IN (" + CloudProvider.joinEscaped(ids) + ")", null);
        }
        t.add(builder.build());
        t.commit(new SharesDeletedCallback());
    }

    public static List<CloudShare> getDirtyShares() {
        List<CloudShare> shares = new ArrayList<>();
        Cursor cursor = PackageUtils.getContentResolver().query(DirtySharesQuery.getUri(), DirtySharesQuery.PROJECTION,
                DirtySharesQuery.getSelection(), null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // queryShare returns null for a row gone since the first query, and that null
                    // is added.
                    shares.add(queryShare("_id=?", new String[] { String.valueOf(cursor.getLong(0)) }));
                }
            } finally {
                cursor.close();
            }
        }
        return shares;
    }

    private static CloudShare queryShare(String selection, String[] selectionArgs) {
        Cursor cursor = PackageUtils.getContentResolver().query(SharesQuery.getUri(), SharesQuery.PROJECTION, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Column indexes follow SharesQuery.PROJECTION.
                    return new CloudShare(cursor.getLong(0), cursor.getInt(7), cursor.getString(8),
                            cursor.getString(1), cursor.getString(2), cursor.getString(3), new Date(cursor.getLong(4)),
                            cursor.getString(5), cursor.getString(6));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public static CloudShare findShareByContentId(String contentId) {
        // An empty content id returns null without querying.
        return !TextUtils.isEmpty(contentId) ? queryShare("content_id=?", new String[] { contentId }) : null;
    }

    private static long findShareRowId(String sourceId) {
        Cursor cursor = PackageUtils.getContentResolver().query(ShareIdsQuery.getUri(), ShareIdsQuery.PROJECTION, "source_id=?",
                new String[] { sourceId }, null);
        long rowId;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    rowId = cursor.getLong(0);
                } else {
                    rowId = -1L;
                }
            } finally {
                cursor.close();
            }
        } else {
            rowId = -1L;
        }
        return rowId;
    }

    public static void updateFavorites(CloudFile[] files) {
        if (!android.support.customtabs.a_2.a((Object[]) files)) {
            ProcessorTransaction t = new ProcessorTransaction();
            for (CloudFile file : files) {
                android.support.customtabs.c.a(file, true, t);
            }
            t.commit(new ShareCleaner());
        }
    }

    public static void removeFilesNotIn(CloudFile[] activeFiles) {
        ProcessorTransaction t = new ProcessorTransaction();

        String[] fileIds = new String[activeFiles.length];
        int index = 0;
        for (CloudFile file : activeFiles) {
            fileIds[index++] = file.getSourceId();
        }

        // When the check yields no id list the selection is null, and the delete covers every
        // favorite row.
        String where = !android.support.customtabs.a_2.a((Object[]) fileIds)
                ? "source_id NOT IN (" + CloudProvider.joinEscaped(fileIds) + ")" : null;

        t.add(ContentProviderOperation.newDelete(BatchUri.of(CloudContract.Favorites.getContentUri(), true)).withSelection(where, null).build());

        t.commit(new ShareSyncer());
    }

    public static List<CachedArchiveRecord> getSubscriptions() {
        // Column 0 holds meta and column 1 size, following SubscriptionQuery.PROJECTION.
        List<CachedArchiveRecord> list = new ArrayList<>();
        Cursor cursor = PackageUtils.getContentResolver().query(SubscriptionQuery.getUri(),
                SubscriptionQuery.PROJECTION,
                SubscriptionQuery.getSelection(),
                null,
                null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String meta = cursor.getString(0);
                    int size = cursor.getInt(1);
                    list.add(new CachedArchiveRecord(meta, size));
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }
}
