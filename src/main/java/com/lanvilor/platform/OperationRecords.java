/*
 * Keeps one history row per source ID, holding the last operation type and its finish time, and
 * writes it through HistoryOperations and a BatchOperation. enqueueOperation inserts or updates
 * the row for a single item. getOperationsForItems returns a map keyed by a fingerprint of each
 * file's modified time and size, and that map is the input that updateFileOperations takes. The
 * first method also deletes the history rows it read. The second matches local files against the
 * remaining fingerprints, copies cached user data to each file's new cache key, and writes the
 * history under that key.
 */
package com.lanvilor.platform;

import android.database.Cursor;

import com.artifex.mupdfdemo.ReaderViewMapper;
import com.lanvilor.cache.FileCache;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudHistory;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.CloudProvider;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.SandboxUtils;

import files.FileFingerprint;
import app.sync2.BroadcastTask;
import app.sync2.DemoUriCollector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads and updates the operation history of cloud items
 */
public class OperationRecords {

    /**
     * Adds operation in history
     *
     * @param sourceId  item ID
     * @param type      operation type
     * @param timestamp timestamp of the operation
     */
    public static void enqueueOperation(final String sourceId, final CloudContract.OperationTypeValues type, final long timestamp) {
        BatchOperation operation = new BatchOperation();
        // Looks up the current row first so the new entry reuses its ID and becomes an update;
        // with no row the ID is 0 and an insert is queued instead.
        CloudHistory entry = OperationRecords.getOperationBySource(sourceId);
        CloudHistory newEntry = new CloudHistory(
                entry != null ? entry.getId() : 0,
                type,
                sourceId,
                timestamp);
        if (entry != null) {
            HistoryOperations.updateHistory(entry.getId(), newEntry, false, operation);
        } else {
            HistoryOperations.insertHistory(newEntry, false, operation);
        }
        // The batch runs with ReaderViewMapper::addDefaultUris as its callback.
        operation.execute(ReaderViewMapper::addDefaultUris);
    }

    /**
     * Finds the history record of the item
     * @param fileSourceId the item's source ID
     * @return the history record or null if doesn't exist
     */
    public static CloudHistory getOperationBySource(final String fileSourceId) {
        // Only the first matching row is read, and null means no history exists for the ID.
        Cursor cursor = PackageUtils.getContentResolver().query(CloudContract.History.getHistoryUri(), null,
                "source_id" + "=?", new String[]{fileSourceId}, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                CursorWrapperEx cursorEx = new CursorWrapperEx(cursor);
                return new CloudHistory(
                        cursorEx.getLong("_id"),
                        CloudContract.OperationTypeValues.getEnum(cursorEx.getInt("operation_type")),
                        cursorEx.getString("source_id"),
                        cursorEx.getLong("operation_finish_time")
                );
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static HashMap<FileFingerprint, CloudHistory> getOperationsForItems(final CloudFile[] items) {
        HashMap<FileFingerprint, CloudHistory> result = new HashMap<>();
        ArrayList<String> ids = new ArrayList<>(items.length);
        for (CloudFile item : items) {
            CloudHistory entity = getOperationBySource(item.getSourceId());
            // Files without history are left out of both the map and the delete list.
            if(entity != null) {
                result.put(new FileFingerprint(item.getModified().getTime(), item.getSize()), entity);
                ids.add(item.getSourceId());
            }
        }

        // All found rows are removed in one IN delete, so after execute their contents live only
        // in the returned map.
        if (ids.size() > 0) {
            String[] itemIds = ids.toArray(new String[ids.size()]);
            BatchOperation batch = new BatchOperation();
            batch.addDelete(CloudContract.History.getHistoryUri(),
                    "source_id" + " IN (" + CloudProvider.joinQuoted(itemIds) + ")",
                    null);
            batch.execute(BroadcastTask.FOLDERS);
        }
        return result;
    }

    public static void updateFileOperations(File[] files, HashMap<FileFingerprint, CloudHistory> histories) {
        CloudHistory[] entries = new CloudHistory[files.length];
        ArrayList<CloudHistory> entriesList = new ArrayList<>(entries.length);

        for (File file : files) {
            FileFingerprint fingerprint;

            // Each file gets a cache key as its new source ID, and its fingerprint is matched
            // against the keys still left in the map.
            String importedSourceId = SandboxUtils.toCacheKey(file);
            fingerprint = SandboxUtils.findCachedEntry(file, histories.keySet());
            CloudHistory entry = histories.get(fingerprint);

            // A file with no match gets a fresh add-to-library entry with ID 0, stamped with the
            // current time.
            if (entry == null) {
                entry = new CloudHistory(0,
                        CloudContract.OperationTypeValues.TYPE_ADD_TO_LIBRARY_FROM_ACCOUNT,
                        importedSourceId,
                        System.currentTimeMillis());
            } else {
                // copy cache file when sourceId changes
                String sourceId = entry.getSourceId();
                // A matched record keeps its type and time but moves to the new key. Cached user
                // files are copied from the old source ID first, and the fingerprint is then
                // removed so no later file can claim the same record.
                FileCache.getInstance().copyFiles(sourceId, importedSourceId, FileCache.CacheType.USER);
                entry.setSourceId(importedSourceId);
                histories.remove(fingerprint);
            }

            entriesList.add(entry);
        }

        entriesList.toArray(entries);

        BatchOperation batch = new BatchOperation();
        // Each entry is written as an update or an insert, depending on whether a row already
        // exists under its new source ID; this costs one query per file.
        for (CloudHistory entry : entries) {
            CloudHistory existingRecord = getOperationBySource(entry.getSourceId());
            if (existingRecord != null) {
                HistoryOperations.updateHistory(existingRecord.getId(), entry, false, batch);
            } else {
                HistoryOperations.insertHistory(entry, false, batch);
            }
        }

        // All writes run in one execute with DemoUriCollector.SECONDARY as the callback.
        batch.execute(DemoUriCollector.SECONDARY);
    }
}
