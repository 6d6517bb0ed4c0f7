/*
 * Reads folder rows from the content provider and turns them into CloudItem models, and queues
 * batched writes that sync, refresh or update those rows. Each lookup runs a cursor query, wraps
 * the cursor in CursorWrapperEx, converts rows with toItem and closes the cursor in a finally
 * block. Incoming source IDs pass through resolveRootId first, so the app root alias becomes the
 * account's package data. Writes collect ContentProviderOperations in a BatchOperation and finish
 * with one execute call, whose callback or task decides what is notified or synced afterwards. The
 * staleness checks compare stored timestamps against a one-day window.
 */
package com.lanvilor.platform;

import app.dispatch.ActionCallback;
import app.dispatch.PaginationCallback;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import startup.Registrar;
import app.sync2.DemoUriCollector;
import app.sync2.FileDatabase;
import app.sync2.SyncStateOperations;
import app.sync2.SyncTask;

import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.client.SourceItem;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.CloudProvider;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.UserUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Performs database operations for {@link CloudItem} model
 */
public class CloudItemRepository {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        // Runs once, when the class is first loaded, so the registration is in place before any
        // repository method runs.
        Registrar.register(DemoUriCollector.PRIMARY);
    }

    /**
     * Determines the view type of a folder if it is not set yet
     *
     * @param item the item
     * @return the view type of the item
     */
    public static int updateMediaStatus(CloudItem item) {
        // A scope of 0 means the view type is not decided yet; a nonzero scope is returned
        // unchanged and no query runs.
        if (item.getScope() == 0) {
            if (PackageUtils.is4shared() || PackageUtils.is4Sync()) {
                /*
                 * share of images and videos among the folder's children decides the view type
                 */
                long fileCount = item.getNumChildren() + item.getNumFiles();
                // When the folder has no children and no files, nothing is queried and the scope
                // stays 0, so a later call tries again.
                if (fileCount > 0) {
                    // Counts the rows in the files table whose parent is this folder and whose
                    // MIME type is an image or a video; CountQuery supplies count(*) as the only
                    // column.
                    Cursor cursor = PackageUtils.getContentResolver().query(CloudContract.Files2.getFilesUri(),
                            CountQuery.COUNT_COLUMNS,
                            "parent_id=? and (mime_type LIKE 'image/%' or mime_type LIKE 'video/%')",
                            new String[]{item.getSourceId()}, null);
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            double counter = cursor.getDouble(0);
                            // Example: 8 media entries out of 10 gives 0.8 and scope 2; 7 out of
                            // 10 gives 0.7 and scope 1.
                            item.setScope(counter / fileCount >= 0.8 ? 2 : 1);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            } else if (PackageUtils.is4sharedReader()) {
                // This package check sets scope 2 directly, without counting the children.
                item.setScope(2);
            }
        }
        return item.getScope();
    }

    /**
     * Converts database record to a {@link CloudItem} model
     *
     * @param cursor the database cursor
     * @return the {@link CloudItem} instance
     */
    public static CloudItem toItem(CursorWrapperEx cursor) {
        // A ContentsCursor row holds its local ID in content_id and uses different columns for the
        // counts and the download flag, so this flag selects the columns read below.
        boolean hasContentId = cursor instanceof ContentsCursor;
        CloudItem result = new CloudItem(cursor.getLong(hasContentId ? "content_id" : "_id"),
                cursor.getInt("state", CloudContract.StateValues.STATE_IDLE.getValue()),
                cursor.getString("state_extra", null),
                cursor.getString("source_id"),
                cursor.getString("name"),
                cursor.getString("parent_id"),
                cursor.getString("path"),
                new Date(cursor.getLong("modified")),
                cursor.getString("access"),
                cursor.getInt("num_children", 0),
                cursor.getInt("num_files", 0),
                cursor.getString("owner_id"),
                cursor.getString("permissions"),
                cursor.getInt("password_protected", 0) == 1,
                cursor.getString("folder_link", null),
                cursor.getString("status"),
                cursor.getInt("has_members", 0) == 1,
                cursor.getString("user_permissions")
        );
        // These rows store children and files as one total, so the number of child folders is
        // derived. Example: a total of 12 with 5 files gives 7 children.
        if (hasContentId) {
            int numChildrenAndFiles = cursor.getInt("folder_num_children_and_files", 0);
            int numFiles = cursor.getInt("num_files", 0);
            result.setNumChildren(numChildrenAndFiles - numFiles);
            result.setNumFiles(numFiles);
        }
        result.setScope(cursor.getInt("view_type"));
        // The column mapping is: synchronized becomes cache time, children_synchronized becomes
        // last access time, and subfiles_synchronized becomes last sync time. isChildrenStale,
        // isSyncStale and isSubfilesStale read these three values in that order.
        result.setCacheTime(cursor.getLong("synchronized"));
        result.setLastAccessTime(cursor.getLong("children_synchronized"));
        result.setLastSyncTime(cursor.getLong("subfiles_synchronized"));
        // The item counts as loaded only when the status value is above 0; a missing column
        // defaults to 0, which means not loaded.
        result.setLoaded(cursor.getInt(hasContentId ? "download_status"
                : "download_status_mask", 0) > 0);

        result.setLastAccessTime(cursor.getLong("children_synchronized"));
        result.setLastSyncTime(cursor.getLong("subfiles_synchronized"));

        return result;
    }

    /**
     * Gets the current account's root folder
     *
     * @return the {@link CloudItem} instance
     */
    public static CloudItem getRootItem() {
        // Package data is used as the root folder's source ID; when it is empty, no root lookup is
        // made and null is returned.
        String packageData = UserUtils.getPackageData();
        if (!TextUtils.isEmpty(packageData)) {
            return getItemBySourceId(packageData, false);
        }
        return null;
    }

    /**
     * Gets an item from database by ID
     *
     * @param itemId the item ID
     * @return the item object or null if doesn't exist
     */
    private static CloudItem getItemById(final long itemId) {
        // Looks up a row by its local _id rather than its source ID; only the first row is
        // converted, and null is returned when there is none.
        Cursor cursor = PackageUtils.getContentResolver().query(CloudContract.Folders.getFoldersUri(), null,
                "_id=?", new String[]{String.valueOf(itemId)}, null);
        try {
            if (cursor != null) {
                CursorWrapperEx cursorEx = new CursorWrapperEx(cursor);
                if (cursor.moveToFirst()) {
                    return toItem(cursorEx);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Gets an item from database by source ID
     *
     * @param itemId the item ID
     * @return the item object or null if doesn't exist
     */
    public static CloudItem getItemBySourceId(final String itemId, final boolean sync) {
        // A null or empty ID returns null at once, with no query and no sync request.
        if (!TextUtils.isEmpty(itemId)) {
            Cursor cursor = PackageUtils.getContentResolver().query(CloudContract.Folders.getFoldersUri(), null,
                    "source_id=?", new String[]{resolveRootId(itemId)}, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        CloudItem item = toItem(new CursorWrapperEx(cursor));
                        if (sync) {
                            // With sync set, the folder's contents are requested through
                            // SyncService using the stored source ID, and the item read from the
                            // database is still returned.
                            SyncService.getFolderContents(item.getSourceId(), true);
                        }
                        return item;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // When no row matches, the sync request uses the ID as it was passed in, before root
            // resolution, and the method still returns null.
            if (sync) {
                SyncService.getFolderContents(itemId, true);
            }
        }
        return null;
    }

    /**
     * Same lookup as getItemBySourceId with sync enabled.
     */
    public static CloudItem getItemBySourceIdAndSync(final String itemId) {
        return getItemBySourceId(itemId, true);
    }

    /**
     * Finds a child of the folder by name, ignoring case
     *
     * @return the child item or null if doesn't exist
     */
    public static CloudItem findChildByName(final String parentId, final String name) {
        // Both sides are lowered, so a folder named "Docs" matches a search for "docs".
        Cursor cursor = PackageUtils.getContentResolver().query(CloudContract.Folders.getFoldersUri(), null,
                "parent_id=? and LOWER(name)=LOWER(?)",
                new String[]{resolveRootId(parentId), name}, null);
        try {
            if (cursor != null) {
                CursorWrapperEx cursorEx = new CursorWrapperEx(cursor);
                if (cursor.moveToFirst()) {
                    do {
                        CloudItem result = toItem(cursorEx);
                        // Rows whose source ID is a sandbox cache key are skipped. The first row
                        // that is not a cache key is returned, or null when every match is one.
                        if (!SandboxUtils.isCacheKey(result.getSourceId())) {
                            return result;
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Gets item by path
     *
     * @param itemPath   the item path
     * @return the item object or null if doesn't exist
     */
    @Deprecated
    public static CloudItem getItemByPath(String itemPath) {
        String sandboxPath = SandboxUtils.getSandboxPath();
        // Removes the sandbox prefix so the path matches the form stored in the path column; other
        // paths are used as given.
        if (itemPath.startsWith(sandboxPath)) {
            itemPath = itemPath.substring(sandboxPath.length());
        }
        // The path match ignores case, and only the first matching row is converted.
        Cursor cursor = PackageUtils.getContentResolver().query(CloudContract.Folders.getFoldersUri(), null,
                "LOWER(path)=LOWER(?)", new String[]{itemPath}, null);
        try {
            if (cursor != null) {
                CursorWrapperEx cursorEx = new CursorWrapperEx(cursor);
                if (cursor.moveToFirst()) {
                    return toItem(cursorEx);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Gets list of items from database by source ID
     *
     * @param items list of source IDs
     * @return the items objects
     */
    public static CloudItem[] getItemsBySourceIds(final String[] items) {
        Cursor cursor = null;
        // An empty array sends no query, so the cursor stays null and an empty array is returned.
        if (items.length > 0) {
            // The IDs are joined into the IN list through CloudProvider.joinQuoted rather than
            // passed as selection arguments.
            cursor = PackageUtils.getContentResolver().query(CloudContract.Folders.getFoldersUri(), null, "source_id"
                    + " in (" + CloudProvider.joinQuoted(items) + ")", null, null);
        }
        try {
            if (cursor != null) {
                CursorWrapperEx cursorEx = new CursorWrapperEx(cursor);
                // The array is sized from the row count, so it holds one item per matching row, in
                // cursor order rather than input order; IDs with no row add nothing.
                CloudItem[] result = new CloudItem[cursor.getCount()];
                int i = 0;
                if (cursor.moveToFirst()) {
                    do {
                        result[i++] = toItem(cursorEx);
                    } while (cursor.moveToNext());
                }
                return result;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new CloudItem[0];
    }

    /**
     * Convert a cursor to a list of cloud items
     *
     * @param cursor the cursor
     * @return list of cloud items
     */
    public static List<CloudItem> toItemList(final CursorWrapperEx cursor) {
        // Closes the cursor it receives, so callers must not use it afterwards. A null or empty
        // cursor yields an empty list.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    List<CloudItem> result = new ArrayList<>(cursor.getCount());
                    do {
                        result.add(toItem(cursor));
                    } while (cursor.moveToNext());
                    return result;
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Gets items with pending state
     *
     * @return list of items
     */
    public static List<CloudItem> getPendingItems() {
        List<CloudItem> result = new ArrayList<>();
        // The sync-adapter query parameter is added to the URI, only _id and state are read, and
        // the selection keeps rows that are neither idle nor deleted.
        Cursor cursor = PackageUtils.getContentResolver().query(CloudContract.Folders.getFoldersUri().buildUpon()
                        .appendQueryParameter("caller_is_syncadapter", "true").build(),
                StateQuery.STATE_COLUMNS,
                "state<>" + CloudContract.StateValues.STATE_IDLE.getValue()
                        + " AND " + "state" + "<>" + CloudContract.StateValues.STATE_DELETED.getValue(),
                null, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long itemId = cursor.getLong(0);
                    boolean active = cursor.getInt(1) != CloudContract.StateValues.STATE_IDLE.getValue();
                    if (active) {
                        // Each matching row is loaded in full through getItemById, which costs one
                        // extra query per row.
                        result.add(getItemById(itemId));
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Gets a root source ID to the specified source ID
     *
     * @param itemSourceId the source ID
     * @return the source ID of the root item
     */
    public static String resolveRootSourceId(String itemSourceId) {
        // Walks up the parent links recursively until it reaches a folder whose parent is empty or
        // a shared ID; that folder's ID is the result. An ID that is not a folder is looked up as
        // a file, and the walk continues from the file's parent. Example: file f in folder b,
        // which sits in a with an empty parent, resolves as f, then b, then a. Null means neither
        // lookup found the ID.
        CloudItem item = getItemBySourceId(itemSourceId, false);
        if (item != null) {
            String parentId = item.getParentId();
            if (!TextUtils.isEmpty(parentId) && !CloudItem.isSharedId(parentId)) {
                return resolveRootSourceId(parentId);
            } else {
                return itemSourceId;
            }
        } else {
            CloudFile file = FileProcessor.findBySourceId(itemSourceId);
            if (file != null && !TextUtils.isEmpty(file.getParentId())) {
                return resolveRootSourceId(file.getParentId());
            }
        }
        return null;
    }

    public static String resolveRootId(final String itemId) {
        // Only the literal alias is replaced, and only when package data exists; every other ID,
        // including the alias without package data, is returned unchanged.
        if (TextUtils.equals(itemId, "app_root_folder_id")) {
            String packageData = UserUtils.getPackageData();
            if (!TextUtils.isEmpty(packageData)) {
                return packageData;
            }
        }
        return itemId;
    }

    private static boolean isStale(final long time) {
        // A time of 0 means never synced, so it counts as stale. Otherwise the value is stale when
        // it differs from now by more than one day in either direction. Example: 25 hours ago is
        // stale and 23 hours ago is not.
        return time == 0 || Math.abs(System.currentTimeMillis() - time) > DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Estimates the file is stale
     *
     * @param item the file instance
     * @return the estimation result
     */
    public static boolean isSyncStale(final CloudItem item) {
        return isStale(item.getLastAccessTime());
    }

    public static boolean isSubfilesStale(final CloudItem item) {
        return isStale(item.getLastSyncTime());
    }

    public static boolean isChildrenStale(final CloudItem item) {
        return isStale(item.getCacheTime());
    }

    public static void syncItems(final FolderInfo[] files, final String parentId, final boolean alBFRoot) {
        // Collects the given parent and the parent of every listed file, so notifications and the
        // sync task cover each affected folder.
        final Set<String> parentIds = new HashSet<>(1);
        // This is the same set object, not a copy, so the catch branch sees every parent added
        // below.
        Set<String> affectedItems = parentIds;
        if (parentId != null) {
            parentIds.add(parentId);
        }
        // Stays null when files is null or empty, and that null is passed to the delete helpers as
        // the ID list.
        String[] ids = null;
        if (files != null && files.length > 0) {
            ids = new String[files.length];
            int count = 0;
            for (FolderInfo fileInfo : files) {
                String fileParentId = fileInfo.getParentId();
                if (fileParentId != null) {
                    parentIds.add(fileParentId);
                }
                ids[count++] = fileInfo.getId();
            }
        }

        BatchOperation batch = new BatchOperation();
        try {
            // With alBFRoot the listed IDs go to FileDatabase.deleteTrashed; otherwise
            // deleteChildren runs for parentId, and nothing is queued when parentId is null.
            if (alBFRoot) {
                FileDatabase.deleteTrashed(ids, true, batch);
            } else {
                if (parentId != null) {
                    FileDatabase.deleteChildren(parentId, ids, batch);
                }
            }
        } catch (Throwable e) {
            // If queuing the deletes throws, the operations already queued still run, with a
            // callback that adds the notification URIs, and then the error is rethrown.
            batch.execute(uris -> {
                addSyncUris(alBFRoot, affectedItems, files, uris);
            });
            throw e;
        }
        // On success the same batch runs with a SyncTask built from the flag, the parent set and
        // the files.
        batch.execute(new SyncTask(alBFRoot, parentIds, files));
    }

    public static void addSyncUris(final boolean alBFRoot, final Set<String> affectedItems,
                                   final FolderInfo[] files, HashSet<Uri> uris) {
        // With alBFRoot only the trash URI is added. Otherwise each affected parent adds its
        // contents URI and subfolders URI, and a listing of exactly one file also adds that file's
        // own two URIs. A listing of two or more files adds none for the files themselves.
        if (alBFRoot) {
            uris.add(CloudContract.FolderUris.getTrashUri());
        } else {
            for (String parentId : affectedItems) {
                uris.add(CloudContract.FolderUris.getFolderContentsUri(parentId));
                uris.add(CloudContract.Folders.getSubfoldersUri(parentId));
            }
            if (files != null) {
                if (files.length == 1) {
                    uris.add(CloudContract.FolderUris.getFolderContentsUri(files[0].getId()));
                    uris.add(CloudContract.Folders.getSubfoldersUri(files[0].getId()));
                }
            }
        }
    }

    public static void updateHasMembers(final CloudItem item, final boolean hasMembers) {
        BatchOperation mBatch = new BatchOperation();
        long id = item.localId;
        ContentValues values = new ContentValues();
        values.put("has_members", hasMembers);
        // Updates the row by its local ID with the sync-adapter flag set, and only the has_members
        // column changes.
        mBatch.addOperation(ContentProviderOperation.newUpdate(SyncStateOperations.withSyncAdapterFlag(
                FileDatabase.getFileUri(null, id), true)).withValues(values).build());
        mBatch.execute(new ActionCallback(item, 3));
    }

    public static void refreshItems(final FolderInfo[] files, final boolean alBFRoot,
                                    final boolean recursive, final boolean resolvePaths) {
        // Null or empty input returns before any query or batch is created.
        if (files == null || files.length == 0) {
            return;
        }

        Set<String> parentIds = new HashSet<>(8);
        BatchOperation batch = new BatchOperation();

        String[] ids = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            ids[i] = files[i].getId();
        }

        // Existing rows are read in one query and keyed by source ID, so each folder below is
        // matched through the map instead of a query of its own.
        CloudItem[] items = getItemsBySourceIds(ids);
        Map<String, CloudItem> fileMap = new HashMap<>(items.length);
        for (SourceItem fileInfo : items) {
            fileMap.put(fileInfo.getSourceId(), (CloudItem) fileInfo);
        }

        for (FolderInfo folder : files) {
            String parentId = folder.getParentId();
            if (parentId != null) {
                parentIds.add(parentId);
            }
            CloudItem existing = fileMap.get(folder.getId());
            // When no row has this ID and resolvePaths is set, an ID that is not a cache key and
            // has a path gets a second lookup. The path is resolved inside the sandbox when it
            // lies there, registered, and the result is used as a source ID.
            if (existing == null && resolvePaths && !SandboxUtils.isCacheKey(folder.getId()) &&
                    !TextUtils.isEmpty(folder.getPath())) {
                String folderPath = SandboxUtils.isInSandbox(folder.getPath()) ?
                        SandboxUtils.resolveInSandbox(folder.getPath()) : folder.getPath();
                existing = getItemBySourceId(SandboxUtils.registerPath(folderPath), false);
            }
            if (existing != null) {
                // An existing row is rewritten only when the server data differs or its cache time
                // or last access time is stale, which keeps unchanged, recent rows out of the
                // batch.
                if (existing.hasChanged(folder) || isStale(existing.getCacheTime()) || isStale(existing.getLastAccessTime())) {
                    FileDatabase.updateFile(existing.localId, folder, existing, alBFRoot, recursive, recursive, true, batch);
                }
            } else {
                FileDatabase.insertRemoteFile(folder, alBFRoot, false, false, true, batch);
            }
        }

        // All updates and inserts run in one execute, with a PaginationCallback over the collected
        // parent IDs.
        batch.execute(new PaginationCallback(parentIds, 4));
    }

    public static void unsyncItem(final String sourceId, final String analyticsStatus) {
        BatchOperation batch = new BatchOperation();
        // The single ID is wrapped in a list because updateStatusForIds takes a collection. The
        // batch runs with a null callback.
        FileDatabase.updateStatusForIds(new ArrayList<String>() {{
            add(sourceId);
        }}, analyticsStatus, true, batch);
        batch.execute(null);
    }

    private static final class StateQuery {

        /**
         * The order is fixed: getPendingItems reads _id at index 0 and state at index 1.
         */
        public static final String[] STATE_COLUMNS = new String[]{
                "_id",
                "state",
        };
    }

    private static final class CountQuery {

        /**
         * The single count(*) column is read at index 0, as a double, by updateMediaStatus.
         */
        public static final String[] COUNT_COLUMNS = new String[]{"count(*)"};
    }

    public static final int ZERO = 0;

    public static String resolveParentId(final String itemId) {
        // Same result as resolveRootId.
        return resolveRootId(itemId);
    }

    public static CloudItem getItem(final String itemId) {
        return getItemBySourceId(itemId, false);
    }

    public static CloudItem getFolderById(final String folderId) {
        return getItemBySourceId(folderId, false);
    }

    public static CloudItem getFolderByPath(final String path) {
        // An empty or null path returns null before getItemByPath, which would otherwise call
        // startsWith on it.
        return TextUtils.isEmpty(path) ? null : getItemByPath(path);
    }
}
