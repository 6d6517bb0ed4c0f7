/*
 * Queues content provider operations for trash file rows on a BatchOperation. It can queue a
 * delete by source id, or an upsert that first queries the provider to choose between an update
 * and an insert. Each URI passes through SyncStateOperations.withSyncAdapterFlag, so
 * caller_is_syncadapter=true is added when fromSyncAdapter is true. Nothing is written here; the
 * operations run only when the batch is applied.
 */
package app.sync2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lanvilor.client.CloudFile;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class FileOperations {

    /**
     * Adds a single delete on the per-file trash URI for sourceId. The row is removed only when
     * the batch is applied.
     */
    public static void deleteFileBySource(String sourceId, boolean fromSyncAdapter,
                                          BatchOperation batch) {
        Uri trashFileUri = CloudContract.TrashUris.getTrashFileUri(sourceId);
        trashFileUri = SyncStateOperations.withSyncAdapterFlag(trashFileUri, fromSyncAdapter);
        batch.addOperation(
                ContentProviderOperation.newDelete(trashFileUri).build());
    }

    /**
     * The existence query runs at once against the content resolver, but the write is only queued.
     * A row added or removed between this query and the batch apply is therefore not taken into
     * account.
     */
    public static void saveFile(CloudFile file, boolean fromSyncAdapter,
                                BatchOperation batch) {
        String sourceId = file.getSourceId();
        Uri trashFileUri = CloudContract.TrashUris.getTrashFileUri(sourceId);

        boolean bItemExists = false;
        // Selection is source_id=? with sourceId as the only argument, on the per-file trash URI.
        // A null cursor or an empty result both count as no row.
        Cursor c = PackageUtils.getContentResolver().query(trashFileUri, null, "source_id=?", new String[] { sourceId }, null);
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
            // Both branches write the same 13 columns, so keep the two lists in step when adding
            // one. file.getModified() is dereferenced with no null check, so a null date throws
            // before anything is queued.
            ContentValues values = new ContentValues(32);
            values.put("source_id", file.getSourceId());
            values.put("name", file.getName());
            values.put("size", Long.valueOf(file.getSize()));
            values.put("modified", file.getModified().getTime());
            values.put("path", file.getPath());
            values.put("parent_id", file.getParentId());
            values.put("download_page", file.getDownloadPage());
            values.put("owner_id", file.getOwnerId());
            values.put("mime_type", file.getMimeType());
            values.put("md5", file.getMd5());
            values.put("owner_only", file.isFolder());
            values.put("status", file.getStatus());
            values.put("virus_scan_result", file.getVirusScanResult());

            // The item URI is rebuilt from file.getSourceId(), the same id that was queried above.
            trashFileUri = CloudContract.TrashUris.getTrashFileUri(file.getSourceId());
            trashFileUri = SyncStateOperations.withSyncAdapterFlag(trashFileUri, fromSyncAdapter);
            batch.addOperation(ContentProviderOperation
                    .newUpdate(trashFileUri).withValues(values).build());
        } else {
            ContentValues values = new ContentValues(32);
            values.put("source_id", file.getSourceId());
            values.put("name", file.getName());
            values.put("size", Long.valueOf(file.getSize()));
            values.put("modified", file.getModified().getTime());
            values.put("path", file.getPath());
            values.put("parent_id", file.getParentId());
            values.put("download_page", file.getDownloadPage());
            values.put("owner_id", file.getOwnerId());
            values.put("mime_type", file.getMimeType());
            values.put("md5", file.getMd5());
            values.put("owner_only", file.isFolder());
            values.put("status", file.getStatus());
            values.put("virus_scan_result", file.getVirusScanResult());

            // An insert goes to the trash files collection URI, not the per-item URI used for
            // update and delete.
            Uri trashFilesUri = CloudContract.TrashUris.getTrashFilesUri();
            trashFilesUri = SyncStateOperations.withSyncAdapterFlag(trashFilesUri, fromSyncAdapter);
            batch.addOperation(ContentProviderOperation
                    .newInsert(trashFilesUri).withValues(values).build());
        }
    }
}
