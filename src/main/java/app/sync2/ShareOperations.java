/*
 * Queues insert, update and delete operations for share rows on a BatchOperation, flagging each
 * URI as a sync-adapter call when requested. Insert and update write the same six columns from a
 * FileMetadata. deleteItem also queues a child-count change for one fixed folder. deleteItemsNotIn
 * queues a single delete that can be limited to rows whose source_id is outside a given list.
 */
package app.sync2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.CloudProvider;
import com.lanvilor.sdk.models.FileMetadata;

public class ShareOperations {

    /**
     * Queues the share delete and then a setChildCount call with -1 for the fixed folder id, in
     * that order in the same batch.
     */
    public static void deleteItem(long id, boolean fromSyncAdapter, BatchOperation batch) {
        Uri shareUri = CloudContract.Shares.getShareUri(id);
        shareUri = SyncStateOperations.withSyncAdapterFlag(shareUri, fromSyncAdapter);
        batch.addOperation(ContentProviderOperation
                .newDelete(shareUri).build());
        // fromSyncAdapter is passed through, so the count change is flagged the same way as the
        // delete before it.
        FileDatabase.setChildCount("ggFKXjP8", -1, fromSyncAdapter, batch);
    }

    public static void insertItem(FileMetadata file,
                                  boolean fromSyncAdapter,
                                  BatchOperation batch) {
        // Insert goes to the shares collection URI. getCreated() is dereferenced with no null
        // check.
        ContentValues values = new ContentValues();
        values.put("source_id", file.getId());
        values.put("name", file.getName());
        values.put("type", file.getType());
        values.put("created", file.getCreated().getTime());
        values.put("permissions", file.getPermissions());
        values.put("content_id", file.getContentId());

        Uri shareUri = CloudContract.Shares.getSharesUri();
        shareUri = SyncStateOperations.withSyncAdapterFlag(shareUri, fromSyncAdapter);
        batch.addOperation(ContentProviderOperation
                .newInsert(shareUri).withValues(values).build());
    }

    public static void deleteItemsNotIn(String[] syncIds,
                                        boolean fromSyncAdapter,
                                        BatchOperation batch) {
        // Builds base/shares by hand instead of using CloudContract.Shares.getSharesUri.
        Uri shareUri = android.net.Uri
                .withAppendedPath(CloudContract.getBaseUri(), "shares");
        shareUri = SyncStateOperations.withSyncAdapterFlag(shareUri, fromSyncAdapter);
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(shareUri);
        // With a null or empty syncIds no selection is attached, so the delete is not limited by
        // source_id. Otherwise the selection is source_id NOT IN ( followed by
        // CloudProvider.joinQuoted(syncIds) and ), with no selection arguments.
        if (syncIds != null && syncIds.length > 0) {
            builder.withSelection(
                    new StringBuilder("source_id NOT IN (").append
                            (CloudProvider.joinQuoted(syncIds)).append(")").toString(), null);
        }
        batch.addOperation(builder.build());
    }

    public static void updateItem(long id,
                                  FileMetadata file,
                                  boolean fromSyncAdapter,
                                  BatchOperation batch) {
        // Overwrites the same six columns as insertItem on the row with local id id. A null
        // created date throws here too.
        ContentValues values = new ContentValues();
        values.put("source_id", file.getId());
        values.put("name", file.getName());
        values.put("type", file.getType());
        values.put("created", file.getCreated().getTime());
        values.put("permissions", file.getPermissions());
        values.put("content_id", file.getContentId());

        Uri shareUri = CloudContract.Shares.getShareUri(id);
        shareUri = SyncStateOperations.withSyncAdapterFlag(shareUri, fromSyncAdapter);
        batch.addOperation(ContentProviderOperation
                .newUpdate(shareUri).withValues(values).build());
    }
}
