/*
 * Static helpers that turn folder and file changes into ContentProviderOperations queued on a
 * caller-supplied BatchOperation, so their database writes wait until that batch executes.
 * updateFolderCounts and deleteChildren also query the content resolver at call time, and moveFile
 * renames a file on disk at call time, before any queued operation runs. Most target URIs pass
 * through SyncStateOperations.withSyncAdapterFlag, with either the caller's flag or a fixed true.
 * Subtree removal and path moves select rows with a LIKE prefix on the path column.
 */
package app.sync2;

import app.dispatch.RemoveCallback;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.CloudProvider;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.SandboxUtils;

import java.io.File;
import java.util.Collection;

public class FileDatabase {

    /**
     * Queues one update on the folders URI whose query parameters carry the source id and the
     * child-count delta. The delta travels only in the URI, not in the values, which come from
     * RemoveCallback.contentValuesOf with key empty and an empty string. For example, sourceId abc
     * with delta -1 gives the parameters param_source_id=abc and add_num_children=-1.
     */
    public static void setChildCount(String sourceId, int deltaChildren,
                                     boolean syncMode, BatchOperation batch) {
        ContentValues clearOpt = RemoveCallback.contentValuesOf("empty", "");

        batch.addOperation(ContentProviderOperation
                .newUpdate(
                        SyncStateOperations.withSyncAdapterFlag(
                                CloudContract.Folders.getFoldersUri().buildUpon()
                                        .appendQueryParameter("param_source_id", sourceId)
                                        .appendQueryParameter("add_num_children", String.valueOf(deltaChildren))
                                        .build(),
                                syncMode
                        )).withValues(clearOpt).build()
        );
    }

    /**
     * Looks up the item without the repository's second option. If the item is found, it first
     * queues deletion of all file and folder rows under the item's path, then deletion of the
     * item's own folder row. An unknown source id queues nothing.
     */
    public static void refreshFolder(String sourceId, boolean syncMode, BatchOperation batch) {
        CloudItem item = CloudItemRepository.getItemBySourceId(sourceId, false);
        if (item != null) {
            String path = item.getPath();
            if (!TextUtils.isEmpty(path)) {
                deleteByPathPrefix(path, batch);
            }

            deleteFile(item, syncMode, batch);
        }
    }

    /**
     * Queues two deletes, one on the files search-or-all URI and one on the folders URI, both
     * always flagged as sync adapter. Each selects rows whose path matches the normalized prefix
     * followed by a percent sign, quoted through CloudProvider.quoteString.
     */
    public static void deleteByPathPrefix(String prefix, BatchOperation out) {
        // A null or empty prefix queues nothing at all.
        if (!TextUtils.isEmpty(prefix)) {

            out.addOperation(
                    ContentProviderOperation.newDelete(
                            SyncStateOperations.withSyncAdapterFlag(CloudContract.Files2.getSearchOrAllUri(false), true))
                            .withSelection("path LIKE " +
                                    CloudProvider.quoteString(LocalFileUtils.normalizePath(prefix) + "%"), null)
                            .build()
            );

            out.addOperation(
                    ContentProviderOperation.newDelete(
                            SyncStateOperations.withSyncAdapterFlag(CloudContract.Folders.getFoldersUri(), true))
                            .withSelection("path LIKE " +
                                    CloudProvider.quoteString(LocalFileUtils.normalizePath(prefix) + "%"), null)
                            .build()
            );
        }
    }

    /**
     * Queues a delete of the single folder row addressed by the item's source id. Unlike
     * deleteByPathPrefix, it removes no descendants, and it honors the caller's syncAdapter flag.
     */
    public static void deleteFile(
            CloudItem item,
            boolean syncAdapter,
            BatchOperation batchOperation
    ) {
        batchOperation.addOperation(ContentProviderOperation.newDelete(
                SyncStateOperations.withSyncAdapterFlag(CloudContract.Folders.getFolderUri(item.getSourceId()), syncAdapter)
        ).build());
    }

    /**
     * Counts an item's direct children by querying the resolver immediately, then queues an update
     * of num_children and num_files on the item's row. The counts reflect the database at call
     * time, so operations still pending in any batch are not included. An unknown source id queues
     * nothing.
     */
    public static void updateFolderCounts(String sourceId, BatchOperation batchOperation) {
        CloudItem file = CloudItemRepository.getItemBySourceId(sourceId, false);
        if (file != null) {
            // Holds the item's own source id. The folder query below passes it through
            // resolveRootId, while the file query uses sourceId unchanged.
            String parentId = file.getSourceId();

            String selection = "parent_id=?";
            String[] selectionArgs = new String[]{sourceId};
            String mimeTypes = null;
            if (!TextUtils.isEmpty(mimeTypes)) {
                selection += " AND mime_type LIKE ?";
                selectionArgs = new String[]{sourceId, mimeTypes + '%'};
            }

            Cursor c = PackageUtils.getContentResolver().query(
                    CloudContract.Files2.getSearchOrAllUri(false),
                    null,
                    selection,
                    selectionArgs,
                    null
            );

            // A null cursor counts as zero. The finally block closes the cursor even if getCount
            // throws.
            int files = 0;
            if (c != null) {
                try {
                    files = c.getCount();
                } finally {
                    c.close();
                }
            }

            c = PackageUtils.getContentResolver().query(
                    CloudContract.Folders.getFoldersUri(),
                    null,
                    "parent_id=?",
                    new String[]{CloudItemRepository.resolveRootId(parentId)},
                    null
            );
            int folders = 0;
            if (c != null) {
                try {
                    folders = c.getCount();
                } finally {
                    c.close();
                }
            }

            // The row is addressed by its local numeric id; getFileUri with a null parent appends
            // that id to the folders URI.
            long id = file.localId;
            ContentValues values = new ContentValues();
            values.put("num_children", folders);
            values.put("num_files", files);

            batchOperation.addOperation(
                    ContentProviderOperation.newUpdate(
                            SyncStateOperations.withSyncAdapterFlag(
                                    getFileUri(null, id),
                                    true)
                    ).withValues(values).build()
            );

            // An item with neither files nor subfolders is marked not downloaded.
            // setDownloadStatus queues work only if the item's loaded flag is currently true.
            if (files == 0 && folders == 0) {
                setDownloadStatus(file, false, batchOperation);
            }
        }
    }

    /**
     * With a null or empty parentId, the id is appended to the folders URI through ContentUris;
     * otherwise CloudContract builds the folder-by-number URI under that parent. For example,
     * getFileUri(null, 42) gives the folders URI ending in /42.
     */
    @Deprecated
    public static Uri getFileUri(String parentId, long folderId) {
        return TextUtils.isEmpty(parentId)
                ? ContentUris.withAppendedId(CloudContract.Folders.getFoldersUri(), folderId)
                : CloudContract.Folders.getFolderByNumberUri(parentId, folderId);
    }

    /**
     * Queues an insert on the folders URI, copying the item's fields column by column. Each of the
     * three flags stamps its sync column with the current time in milliseconds, and a cleared flag
     * leaves that column out of the insert.
     */
    public static void insertFile(final CloudItem file,
                                  boolean setSyncMillis,
                                  boolean setChildSyncMillis,
                                  boolean setSubFilesSyncMillis,
                                  boolean syncAdapter,
                                  BatchOperation batchOperation) {
        ContentValues values = new ContentValues(32);

        values.put("source_id", file.getSourceId());
        values.put("name", file.getName());
        values.put("parent_id", file.getParentId());
        values.put("path", file.getPath());
        java.util.Date modified = file.getModified();
        // A null modification date is stored as NULL instead of failing on getTime.
        values.put("modified", modified != null ? Long.valueOf(modified.getTime()) : null);
        values.put("access", file.getAccess());
        values.put("num_children", file.getNumChildren());
        values.put("num_files", file.getNumFiles());
        values.put("owner_id", file.getOwnerId());
        values.put("permissions", file.getPermissions());
        values.put("password_protected", file.getPasswordProtected());
        values.put("folder_link", file.getFolderLink());
        values.put("status", file.getStatus());
        values.put("has_members", file.getHasMembers());
        values.put("user_permissions", file.getUserPermissions());
        // Each set flag reads System.currentTimeMillis separately, so the three stamps can differ
        // by a few milliseconds.
        if (setSyncMillis) {
            values.put("synchronized", System.currentTimeMillis());
        }

        if (setChildSyncMillis) {
            values.put("children_synchronized", System.currentTimeMillis());
        }

        if (setSubFilesSyncMillis) {
            values.put("subfiles_synchronized", System.currentTimeMillis());
        }

        batchOperation.addOperation(ContentProviderOperation.newInsert(
                SyncStateOperations.withSyncAdapterFlag(CloudContract.Folders.getFoldersUri(), syncAdapter)).withValues(values).build());
    }

    /**
     * Same as insertFile, but takes a FolderInfo instead of a CloudItem.
     */
    public static void insertRemoteFile(final FolderInfo file,
                                        boolean setSyncMillis,
                                        boolean setChildSyncMillis,
                                        boolean setSubFilesSyncMillis,
                                        boolean syncAdapter,
                                        BatchOperation batchOperation) {
        // Uses the same columns as insertFile, with FolderInfo's getId, isPasswordProtected and
        // isHasMembers supplying source_id, password_protected and has_members.
        ContentValues values = new ContentValues(32);

        values.put("source_id", file.getId());
        values.put("name", file.getName());
        values.put("parent_id", file.getParentId());
        values.put("path", file.getPath());
        java.util.Date modified = file.getModified();
        values.put("modified", modified != null ? Long.valueOf(modified.getTime()) : null);
        values.put("access", file.getAccess());
        values.put("num_children", file.getNumChildren());
        values.put("num_files", file.getNumFiles());
        values.put("owner_id", file.getOwnerId());
        values.put("permissions", file.getPermissions());
        values.put("password_protected", file.isPasswordProtected());
        values.put("folder_link", file.getFolderLink());
        values.put("status", file.getStatus());
        values.put("has_members", file.isHasMembers());
        values.put("user_permissions", file.getUserPermissions());
        if (setSyncMillis) {
            values.put("synchronized", System.currentTimeMillis());
        }

        if (setChildSyncMillis) {
            values.put("children_synchronized", System.currentTimeMillis());
        }

        if (setSubFilesSyncMillis) {
            values.put("subfiles_synchronized", System.currentTimeMillis());
        }

        batchOperation.addOperation(ContentProviderOperation.newInsert(
                SyncStateOperations.withSyncAdapterFlag(CloudContract.Folders.getFoldersUri(), syncAdapter)).withValues(values).build());
    }

    /**
     * Both paths are first resolved inside the sandbox, and the on-disk rename happens
     * immediately. If the source file is missing, or the target's parent can't be found or
     * created, no rename happens, but both database updates below are still queued.
     */
    public static void moveFile(String from, String to, BatchOperation batchOp) {
        String source = SandboxUtils.getAbsolutePathIn(from);
        String target = SandboxUtils.getAbsolutePathIn(to);

        File sourceFile = new File(source);
        if (sourceFile.exists()) {
            File targetFile = new File(target);
            // The || short-circuits, so mkdirs runs only when the parent directory is missing; if
            // mkdirs fails, the rename is skipped.
            if (targetFile.getParentFile().exists() || targetFile.getParentFile().mkdirs()) {
                LocalFileUtils.prepareTarget(targetFile);
                sourceFile.renameTo(targetFile);
            }
        }

        // The path rewrite is carried by the update_path_from and update_path_to query parameters
        // on the folders URI and the files URI. Both updates select rows with path LIKE from
        // followed by a percent sign, using from as given and not passed through normalizePath.
        // Both always use the sync adapter flag.
        ContentValues cleanupVals = RemoveCallback.contentValuesOf(
                "empty",
                ""
        );

        // Now update folders
        batchOp.addOperation(
                ContentProviderOperation.newUpdate(
                        SyncStateOperations.withSyncAdapterFlag(CloudContract.Folders.getFoldersUri()
                                        .buildUpon()
                                        .appendQueryParameter("update_path_from", from)
                                        .appendQueryParameter("update_path_to", to)
                                        .build(),
                                true)
                ).withSelection("path LIKE " +
                        CloudProvider.quoteString(
                                from + '%'
                        ), null
                ).withValues(cleanupVals).build()
        );

        // and files
        batchOp.addOperation(
                ContentProviderOperation.newUpdate(
                        SyncStateOperations.withSyncAdapterFlag(
                                CloudContract.Files2.getSearchOrAllUri(false)
                                        .buildUpon()
                                        .appendQueryParameter("update_path_from", from)
                                        .appendQueryParameter("update_path_to", to)
                                        .build(),
                                true)
                ).withSelection("path LIKE " +
                        CloudProvider.quoteString(
                                from + '%'
                        ), null
                ).withValues(cleanupVals).build()
        );
    }

    /**
     * Acts only when the item's loaded flag differs from offline. It changes the in-memory item
     * immediately, queues a download_status_mask of 1 or 0, and marks the contents URIs of both
     * the item and its parent as changed. A second call with the same value queues nothing.
     */
    public static void setDownloadStatus(CloudItem item, boolean offline, BatchOperation batchOperation) {
        if (item.getLoaded() != offline) {
            item.setLoaded(offline);
            ContentValues values = new ContentValues();
            values.put("download_status_mask", offline ? 1 : 0);
            batchOperation.addUpdate(CloudContract.Folders.getFolderUri(item.getSourceId()), values, null, null);
            batchOperation.markChanged(CloudContract.FolderUris.getFolderContentsUri(item.getSourceId()));
            batchOperation.markChanged(CloudContract.FolderUris.getFolderContentsUri(item.getParentId()));
        }
    }

    /**
     * Builds the row URI by passing sourceId as the parent argument of getFileUri, then resets
     * sync state on that row. A syncState of 0 uses the plain reset; any other value is passed on
     * together with the arguments.
     */
    public static void deleteOrClearChildren(long fileId, String sourceId, int syncState,
                                             String arguments, BatchOperation batchOperation) {
        Uri uri = getFileUri(sourceId, fileId);

        if (syncState == 0) {
            SyncStateOperations.resetState(uri, batchOperation);
        } else {
            SyncStateOperations.resetStateWithArgs(uri, syncState, arguments, batchOperation);
        }
    }

    /**
     * Removes a parent's child folder rows, except those whose source ids appear in sourceIds. It
     * first queries the matching children immediately and queues path-prefix deletes for each
     * child whose id is not a cache key. It then queues one delete of the child rows themselves. A
     * null or empty sourceIds array makes every child a candidate.
     */
    public static void deleteChildren(String parentId, String[] sourceIds, BatchOperation batchOperation) {
        String[] FILES_PROJECTION = new String[]{
                "path",
                "owner_id",
                "source_id",
        };

        String selection = "parent_id=?";
        // The ids to keep are inlined through CloudProvider.joinQuoted, so parentId is the only
        // bound argument.
        if (!ArrayUtils.isArrayEmpty(sourceIds)) {
            selection += " AND source_id NOT IN (";
            selection += CloudProvider.joinQuoted(sourceIds) + ")";
        }

        Cursor c = PackageUtils.getContentResolver().query(
                CloudContract.Folders.getFoldersUri(),
                FILES_PROJECTION,
                selection,
                new String[]{parentId},
                null
        );

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    int pathColumn = c.getColumnIndexOrThrow("path");
                    int idColumn = c.getColumnIndexOrThrow("source_id");

                    do {
                        String id = c.getString(idColumn);
                        // Children whose id is a cache key keep their subtrees.
                        if (!SandboxUtils.isCacheKey(id)) {
                            deleteByPathPrefix(c.getString(pathColumn), batchOperation);
                        }
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }

        // The LENGTH test keeps every child whose source_id is exactly 32 characters long,
        // whatever the keep list holds.
        String deleteSelection = "parent_id=?"
                + " AND LENGTH("
                + "source_id" + ")<>" + 32;

        if ((sourceIds != null) && (sourceIds.length > 0))
            deleteSelection += (" AND " + "source_id" + " NOT IN (")
                    + CloudProvider.joinQuoted(sourceIds) + ")";

        batchOperation.addOperation(ContentProviderOperation.newDelete(
                SyncStateOperations.withSyncAdapterFlag(CloudContract.Folders.getFoldersUri(), true)
                )
                .withSelection(deleteSelection, new String[]{parentId})
                .build()
        );
    }

    /**
     * Queues one delete of every trashed folder row whose source id is not in toKeep; a null or
     * empty toKeep deletes every trashed row. For example, toKeep {a, b} gives status='trashed'
     * AND source_id NOT IN (...), with both ids quoted by joinQuoted.
     */
    public static void deleteTrashed(String[] toKeep, boolean syncAdapter, BatchOperation batchOperation) {
        ContentProviderOperation.Builder b = ContentProviderOperation.newDelete(
                SyncStateOperations.withSyncAdapterFlag(CloudContract.Folders.getFoldersUri(), syncAdapter));

        if (toKeep != null && toKeep.length > 0) {
            b.withSelection("status='trashed' " + "AND " + "source_id" + " NOT IN (" +
                    CloudProvider.joinQuoted(toKeep) + ")", null);
        } else {
            b.withSelection("status='trashed'", null);
        }

        batchOperation.addOperation(b.build());
    }

    /**
     * Queues an update of an existing row, addressed through getFileUri with the remote parent id
     * and the local id. The sync columns follow different rules from insertFile. A set flag writes
     * the current time for synchronized, but 0 for children_synchronized and
     * subfiles_synchronized. A cleared flag copies the local item's value when there is one.
     */
    public static void updateFile(long id, FolderInfo file,
                                  CloudItem localFile,
                                  boolean setSyncMillis,
                                  boolean setChildSyncMillis,
                                  boolean setSubFilesSyncMillis,
                                  boolean syncAdapter,
                                  BatchOperation batchOperation) {
        ContentValues values = new ContentValues(32);

        values.put("source_id", file.getId());
        values.put("name", file.getName());
        values.put("parent_id", file.getParentId());
        values.put("path", file.getPath());
        java.util.Date modified = file.getModified();
        values.put("modified", modified == null ? null : Long.valueOf(modified.getTime()));
        values.put("access", file.getAccess());
        values.put("num_children", file.getNumChildren());
        values.put("num_files", file.getNumFiles());
        values.put("owner_id", file.getOwnerId());
        values.put("permissions", file.getPermissions());
        values.put("password_protected", file.isPasswordProtected());
        values.put("folder_link", file.getFolderLink());
        values.put("status", file.getStatus());
        values.put("has_members", file.isHasMembers());
        values.put("user_permissions", file.getUserPermissions());
        if (setSyncMillis)
            values.put("synchronized", System.currentTimeMillis());
        else {
            // With the flag cleared and no local item, synchronized is left out, so the stored
            // value stays.
            if (localFile != null)
                values.put("synchronized", localFile.getCacheTime());
        }

        // For example, setChildSyncMillis true writes 0, while false with localFile null writes
        // the current time.
        if (setChildSyncMillis)
            values.put("children_synchronized", 0L);
        else {
            if (localFile != null)
                values.put("children_synchronized", localFile.getLastAccessTime());
            else {
                values.put("children_synchronized", System.currentTimeMillis());
            }
        }

        if (setSubFilesSyncMillis)
            values.put("subfiles_synchronized", 0L);
        else {
            if (localFile != null)
                values.put("subfiles_synchronized", localFile.getLastSyncTime());
            else {
                values.put("subfiles_synchronized", System.currentTimeMillis());
            }
        }

        batchOperation.addOperation(ContentProviderOperation.newUpdate(
                SyncStateOperations.withSyncAdapterFlag(
                        getFileUri(file.getParentId(), id),
                        syncAdapter)).withValues(values).build());
    }

    /**
     * Only the timestamps given as non-null are written. For example, (id, 100L, null, null)
     * updates only synchronized. When all three are null, nothing is queued, so an empty update is
     * never built.
     */
    public static void updateSyncTimestamps(
            String sourceId,
            Long synchronizedTime,
            Long childrenSynchronized,
            Long subfilesSynchronized,
            boolean syncAdapter,
            BatchOperation batchOperation
    ) {
        if (synchronizedTime != null || subfilesSynchronized != null || childrenSynchronized != null) {

            ContentValues values = new ContentValues();
            if (synchronizedTime != null) {
                values.put("synchronized", synchronizedTime);
            }
            if (childrenSynchronized != null) {
                values.put("children_synchronized", childrenSynchronized);
            }
            if (subfilesSynchronized != null) {
                values.put("subfiles_synchronized", subfilesSynchronized);
            }

            batchOperation.addOperation(ContentProviderOperation.newUpdate(
                    SyncStateOperations.withSyncAdapterFlag(
                            CloudContract.Folders.getFolderUri(sourceId),
                            syncAdapter
                    )
            ).withValues(values).build());
        }
    }

    /**
     * Sets status on every folder row whose source id is in ids, using the selection built by
     * getSourceIdsSelection. An empty collection queues nothing, and a null one throws on size().
     */
    public static void updateStatusForIds(Collection<String> ids, String status, boolean syncMode, BatchOperation batchOperation) {
        if (ids.size() > 0) {
            ContentValues values = new ContentValues(1);
            values.put("status", status);

            batchOperation.addUpdate(
                    SyncStateOperations.withSyncAdapterFlag(CloudContract.Folders.getFoldersUri(), syncMode),
                    values,
                    CloudContract.FolderUris.getSourceIdsSelection(ids),
                    null);
        }
    }
}
