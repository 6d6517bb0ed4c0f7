/*
 * Queues content provider operations for trash folder rows on a BatchOperation. It can queue a
 * delete by folder id, or an upsert that first queries the provider for an existing row and then
 * queues either an update on the item URI or an insert on the collection URI. When fromSyncAdapter
 * is true, every URI gets the caller_is_syncadapter flag from SyncStateOperations. The existence
 * check runs right away, while the write waits until the batch is applied.
 */
package app.sync2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class FolderOperations {
    /**
     * Adds a single delete on the per-folder trash URI for folderId.
     */
    public static void deleteFolder(String folderId, boolean fromSyncAdapter, BatchOperation batch) {
        Uri folderUri = CloudContract.TrashUris.getTrashFolderUri(folderId);
        folderUri = SyncStateOperations.withSyncAdapterFlag(folderUri, fromSyncAdapter);
        batch.addOperation(ContentProviderOperation.newDelete(folderUri).build());
    }

    /**
     * folder.getId() serves as both the query key and the stored source_id.
     */
    public static void saveFolder(FolderInfo folder, boolean fromSyncAdapter, BatchOperation batch) {
        String sourceId = folder.getId();

        boolean bItemExists = false;

        Uri trashFolderUri = CloudContract.TrashUris.getTrashFolderUri(sourceId);
        // The projection is cut to source_id because the code only checks whether a row exists.
        Cursor c = PackageUtils.getContentResolver().query(
                trashFolderUri,
                new String[] { "source_id" },
                "source_id=?",
                new String[] { sourceId }, null);

        try {
            if (c != null && c.moveToFirst()) {
                bItemExists = true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (bItemExists) {
            ContentValues values = new ContentValues(32);
            values.put("source_id", folder.getId());
            values.put("name", folder.getName());
            values.put("parent_id", folder.getParentId());
            values.put("path", folder.getPath());
            // A null modified date is stored as a null column instead of throwing. Otherwise the
            // long from getTime() is boxed and stored.
            values.put("modified", folder.getModified() == null ? null : folder.getModified().getTime());
            values.put("access", folder.getAccess());
            // The counts are boxed to Long; for example, 3 children is stored as 3L.
            values.put("num_children", Long.valueOf(folder.getNumChildren()));
            values.put("num_files", Long.valueOf(folder.getNumFiles()));
            values.put("owner_id", folder.getOwnerId());
            values.put("permissions", folder.getPermissions());
            values.put("password_protected", folder.isPasswordProtected());
            values.put("folder_link", folder.getFolderLink());
            values.put("status", folder.getStatus());
            values.put("has_members", folder.isHasMembers());
            values.put("user_permissions", folder.getUserPermissions());

            // The item URI is rebuilt from folder.getId(), the same id that was queried above.
            trashFolderUri = CloudContract.TrashUris.getTrashFolderUri(folder.getId());
            trashFolderUri = SyncStateOperations.withSyncAdapterFlag(trashFolderUri, fromSyncAdapter);
            batch.addOperation(ContentProviderOperation.newUpdate(trashFolderUri).withValues(values).build());
        } else {

            // These are the same 15 columns as the update branch, so keep the two lists in step
            // when adding a column.
            ContentValues values = new ContentValues(32);
            values.put("source_id", folder.getId());
            values.put("name", folder.getName());
            values.put("parent_id", folder.getParentId());
            values.put("path", folder.getPath());
            values.put("modified", folder.getModified() == null ? null : folder.getModified().getTime());
            values.put("access", folder.getAccess());
            values.put("num_children", Long.valueOf(folder.getNumChildren()));
            values.put("num_files", Long.valueOf(folder.getNumFiles()));
            values.put("owner_id", folder.getOwnerId());
            values.put("permissions", folder.getPermissions());
            values.put("password_protected", folder.isPasswordProtected());
            values.put("folder_link", folder.getFolderLink());
            values.put("status", folder.getStatus());
            values.put("has_members", folder.isHasMembers());
            values.put("user_permissions", folder.getUserPermissions());

            // An insert goes to the trash folders collection URI, not the per-folder URI used for
            // update and delete.
            Uri trashFoldersUri = CloudContract.TrashUris.getTrashFoldersUri();
            trashFoldersUri = SyncStateOperations.withSyncAdapterFlag(trashFoldersUri, fromSyncAdapter);
            batch.addOperation(ContentProviderOperation.newInsert(trashFoldersUri).withValues(values).build());
        }
    }
}
