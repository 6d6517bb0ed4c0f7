/*
 * Stores playback positions in the positions table, keyed by source id. takeExistingPositions
 * reads the positions of a set of remote files, keys them by a fingerprint of modified time and
 * size, and queues deletes of their rows. assignPathsToPositions then matches local files against
 * those fingerprints, rewrites each matched position's source id and path, and hands the positions
 * to savePositions. savePositions updates existing rows or inserts new ones in one batch. The map
 * passed between the two steps is changed in place.
 */
package com.lanvilor.platform;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudPosition;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.SandboxUtils;

import app.sync2.ItemUris;
import app.sync2.SyncStateOperations;

import files.FileFingerprint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PositionStorage {

    /**
     * Columns are located by name, so the cursor must carry all six; a missing one makes
     * getColumnIndexOrThrow throw. findBySourceId passes a null projection, which returns every
     * column.
     */
    public static CloudPosition fromCursor(Cursor cursor) {
        CloudPosition position = new CloudPosition();
        position.setSourceId(cursor.getString(cursor.getColumnIndexOrThrow("source_id")));
        position.setLocalPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
        position.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
        position.setType(CloudPosition.PositionType.fromInt(cursor.getInt(cursor.getColumnIndexOrThrow("type"))));
        position.setPosition(cursor.getLong(cursor.getColumnIndexOrThrow("position")));
        position.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("total")));
        return position;
    }

    /**
     * Returns the first position whose source_id matches, or null when there is none or the
     * resolver returns no cursor.
     */
    public static CloudPosition findBySourceId(String sourceId) {
        Uri uri = CloudContract.Positions.getPositionsUri().buildUpon().build();
        ContentResolver resolver = PackageUtils.getContentResolver();
        Cursor cursor = resolver.query(uri, null, "source_id=?", new String[]{sourceId}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * to take all positions of all files by their fingerprint
     *
     * @param items - must have at least [modified, size] fields
     */
    public static HashMap<FileFingerprint, CloudPosition> takeExistingPositions(CloudFile[] items) {
        // Two items with the same modified time and size produce equal fingerprints, so the later
        // put overwrites the earlier position, while both source ids are still queued for
        // deletion.
        HashMap<FileFingerprint, CloudPosition> result = new HashMap<>();
        ArrayList<String> removedIds = new ArrayList<>(items.length);
        for (CloudFile item : items) {
            // Issues one provider query per item.
            CloudPosition pos = PositionStorage.findBySourceId(item.getSourceId());
            if (pos != null) {
                // getModified() must be non-null, as the method's contract requires; the
                // fingerprint is its epoch millis paired with the size.
                FileFingerprint f = new FileFingerprint(item.getModified().getTime(), item.getSize());
                result.put(f, pos);
                removedIds.add(item.getSourceId());
            }
        }
        // The batch is built only when at least one position was found, so nothing executes for an
        // input without positions.
        if (removedIds.size() > 0) {
            String[] ids = removedIds.toArray(new String[removedIds.size()]);
            BatchOperation batchOperation = new BatchOperation();
            for (String id : ids) {
                Uri contentUri = ItemUris.buildItemUri(id);
                // Deletes are addressed through ItemUris.buildItemUri with the sync-adapter flag
                // set to true, the same URI form that savePositions uses for updates.
                ContentProviderOperation op = ContentProviderOperation.newDelete(
                        SyncStateOperations.withSyncAdapterFlag(contentUri, true)).build();
                batchOperation.addOperation(op);
            }
            batchOperation.execute(null);
        }
        return result;
    }

    /**
     * Re-keys the given positions to the matching local files and saves them.
     */
    public static void assignPathsToPositions(File[] files, HashMap<FileFingerprint, CloudPosition> positions) {
        ArrayList<CloudPosition> positionsToUpdate = new ArrayList<>(files.length);
        for (File file : files) {
            // This cache key becomes the position's new source id, so later lookups by source id
            // find it under the local file's key.
            String fileMd5 = SandboxUtils.toCacheKey(file);
            // When no fingerprint matches, the get below yields null and the file is skipped.
            FileFingerprint fp = SandboxUtils.findCachedEntry(file, positions.keySet());
            CloudPosition pos = positions.get(fp);
            if (pos != null) {
                pos.setSourceId(fileMd5);
                pos.setLocalPath(file.getAbsolutePath());
                // Removing the matched key gives each position to at most one file; a second file
                // with the same fingerprint gets nothing. Entries that stay unmatched remain in
                // the caller's map.
                positions.remove(fp);
                positionsToUpdate.add(pos);
            }
        }
        if (positionsToUpdate.size() > 0) {
            savePositions(positionsToUpdate.toArray(new CloudPosition[positionsToUpdate.size()]));
        }
    }

    /**
     * Each position triggers its own lookup to choose update or insert, and all operations run in
     * one execute at the end, even when the array is empty.
     */
    public static void savePositions(CloudPosition[] positions) {
        BatchOperation batchOperation = new BatchOperation();
        for (CloudPosition position : positions) {
            CloudPosition saved = findBySourceId(position.getSourceId());
            if (saved != null) {
                ContentValues values = new ContentValues(5);
                values.put("source_id", position.getSourceId());
                values.put("path", position.getLocalPath());
                values.put("size", position.getFileSize());
                values.put("type", position.getType().toInt());
                values.put("position", position.getPosition());
                // An update writes total only when the duration is above zero, so a stored total
                // of 120000 survives an update that carries 0. An insert always writes it.
                if (position.getDuration() > 0)
                    values.put("total", position.getDuration());
                Uri contentUri = ItemUris.buildItemUri(position.getSourceId());
                ContentProviderOperation op = ContentProviderOperation.newUpdate(
                        SyncStateOperations.withSyncAdapterFlag(contentUri, true))
                        .withValues(values)
                        .build();
                batchOperation.addOperation(op);
            } else {
                ContentValues position_values = new ContentValues(5);
                position_values.put("source_id", position.getSourceId());
                position_values.put("path", position.getLocalPath());
                position_values.put("size", position.getFileSize());
                position_values.put("type", position.getType().toInt());
                position_values.put("position", position.getPosition());
                position_values.put("total", position.getDuration());
                ContentProviderOperation op = ContentProviderOperation.newInsert(
                        SyncStateOperations.withSyncAdapterFlag(CloudContract.Positions.getPositionsUri(), true))
                        .withValues(position_values)
                        .build();
                batchOperation.addOperation(op);
            }
        }
        batchOperation.execute(null);
    }

}
