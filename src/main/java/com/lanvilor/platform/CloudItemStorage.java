/*
 * Reads and writes share rows through the shares content URI. Lookups go through a single-row
 * query that maps a nine-column projection into a CloudDocument. The syncing list first collects
 * the ids of rows whose state is neither idle nor deleted, then fetches each full row by id.
 * Saving remote metadata looks up each item's local row by source id to choose update or insert,
 * and queues every operation in one BatchOperation that is checked for fullness after each item
 * and executed at the end.
 */
package com.lanvilor.platform;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.client.CloudDocument;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.models.FileMetadata;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import app.sync2.InviteUriCollector;
import app.sync2.ShareOperations;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudItemStorage {

    /**
     * A null or empty id returns null without touching the resolver; otherwise the result is the
     * first matching row or null.
     */
    public static CloudDocument getByContentId(String contentId) {
        if (TextUtils.isEmpty(contentId)) {
            return null;
        }
        return queryItem("content_id=?", new String[]{contentId});
    }

    /**
     * Only the first row is read, so extra matches are ignored; null comes back when the resolver
     * returns no cursor or no row matches.
     */
    private static CloudDocument queryItem(String selection, String[] selectionArgs) {
        CloudDocument item = null;
        Uri sharesUri = CloudContract.Shares.getSharesUri();
        ContentResolver resolver = PackageUtils.getContentResolver();
        Cursor cursor = resolver.query(sharesUri, ItemProjection.projection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Arguments are read by projection index, not in projection order: _id(0),
                    // state(7), state_extra(8), source_id(1), name(2), type(3), created(4) as
                    // epoch millis wrapped in a Date, permissions(5), content_id(6). Reordering
                    // ItemProjection shifts this mapping.
                    item = new CloudDocument(
                            cursor.getLong(0),
                            cursor.getInt(7),
                            cursor.getString(8),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            new Date(cursor.getLong(4)),
                            cursor.getString(5),
                            cursor.getString(6));
                }
            } finally {
                // Runs even if the constructor throws, so the cursor is released on every path.
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Makes one id query plus one queryItem call per matching row. If a row disappears between the
     * two queries, queryItem returns null, and that null is added to the list as is.
     */
    public static List<CloudDocument> getSyncingItems() {
        ArrayList<CloudDocument> items = new ArrayList<>();
        Uri sharesUri = CloudContract.Shares.getSharesUri().buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true").build();
        ContentResolver resolver = PackageUtils.getContentResolver();
        // The selection is built by string concatenation from the two enum values, so rows in any
        // other state are returned.
        Cursor cursor = resolver.query(sharesUri, IdOnlyProjection.projection,
                "state<>" + CloudContract.StateValues.STATE_IDLE.getValue() + " AND " + "state" + "<>" + CloudContract.StateValues.STATE_DELETED.getValue(), null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    items.add(queryItem("_id=?", new String[]{String.valueOf(cursor.getLong(0))}));
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * The method is synchronized on the class, so two calls cannot interleave their
     * lookup-then-insert steps for the same source id.
     */
    public static synchronized void saveRemoteItems(FileMetadata[] items) {
        BatchOperation batchOperation = new BatchOperation();
        for (FileMetadata item : items) {
            // -1 marks "no local row", and it selects the insert branch below.
            long localId = -1;
            String item_id = item.getId();
            Uri sharesUri = CloudContract.Shares.getSharesUri();
            ContentResolver resolver = PackageUtils.getContentResolver();
            Cursor cursor = resolver.query(sharesUri, IdProjection.projection, "source_id=?", new String[]{item_id}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        localId = cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            if (localId != -1) {
                ShareOperations.updateItem(localId, item, true, batchOperation);
            } else {
                ShareOperations.insertItem(item, true, batchOperation);
            }
            // Checked after every item, so a long array can be written in parts before the final
            // execute.
            batchOperation.flushIfFull(null);
        }
        // Executes whatever remains queued; an empty input array still creates and executes an
        // empty batch.
        batchOperation.execute(InviteUriCollector.MODE_ONE);
    }

    /**
     * queryItem reads these columns by position, so this order is part of its contract.
     */
    private static final class ItemProjection {
        public static final String[] projection = {
                "_id",
                "source_id",
                "name",
                "type",
                "created",
                "permissions",
                "content_id",
                "state",
                "state_extra",
        };
    }

    /**
     * Used by getSyncingItems to fetch only ids before re-querying each full row.
     */
    private static final class IdOnlyProjection {
        public static final String[] projection = {
                "_id",
        };
    }

    /**
     * Used by saveRemoteItems, which needs only the local id to pick update or insert.
     */
    private static final class IdProjection {
        public static final String[] projection = {
                "_id"
        };
    }

}
