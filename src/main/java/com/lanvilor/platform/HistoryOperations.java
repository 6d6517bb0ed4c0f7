/*
 * Builds insert and update operations for history rows and adds them to a BatchOperation that the
 * caller supplies and later executes. getHistoryUri returns the table URI for id 0, and for any
 * other id it appends "history" and the id to the base URI. Inserts target the table URI and
 * updates target the row URI. Both write the same three columns and pass the sync-adapter flag
 * through SyncStateOperations.
 */
package com.lanvilor.platform;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import app.sync2.SyncStateOperations;

import com.lanvilor.client.CloudHistory;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.utils.Log;

/**
 * Performs database operations for {@link CloudHistory} model
 */
public class HistoryOperations {

    public static Uri getHistoryUri(long id) {
        // An id of 0 marks a record that is not stored yet, so the URI addresses the whole history
        // table.
        if (id == 0) {
            return CloudContract.History.getHistoryUri();
        } else {
            Uri path = Uri.withAppendedPath(CloudContract.getBaseUri(), "history");
            return ContentUris.withAppendedId(path, id);
        }
    }

    public static void insertHistory(final CloudHistory entry,
                                     final boolean isSyncAdapter, final BatchOperation batch) {
        Log.info("HistoryOperation", "Insert: " + entry.toString());
        ContentValues values = new ContentValues();
        values.put("operation_type", entry.getOperationType().getValue());
        values.put("source_id", entry.getSourceId());
        values.put("operation_finish_time", entry.getFinishTime());
        batch.addOperation(ContentProviderOperation.newInsert(SyncStateOperations.withSyncAdapterFlag(getHistoryUri(0), isSyncAdapter))
                .withValues(values).build());
    }

    public static void updateHistory(final long id, final CloudHistory entry,
                                     final boolean isSyncAdapter, final BatchOperation batch) {
        ContentValues values = new ContentValues();
        values.put("operation_type", entry.getOperationType().getValue());
        values.put("source_id", entry.getSourceId());
        values.put("operation_finish_time", entry.getFinishTime());
        batch.addOperation(ContentProviderOperation.newUpdate(SyncStateOperations.withSyncAdapterFlag(getHistoryUri(id), isSyncAdapter))
                .withValues(values).build());
    }

    /**
     * Returns the same URI as getHistoryUri.
     */
    public static Uri getContentUri(long id) {
        return getHistoryUri(id);
    }
}
