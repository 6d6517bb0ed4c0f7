/*
 * Reads and updates rows of the notifications table through the content resolver and turns them
 * into CloudNotification objects. Each lookup queries the table, wraps the cursor in
 * CursorWrapperEx, hands each row to readNotification and closes the cursor in a finally block.
 * loadDirtyNotifications builds on findNotificationById, and countNewNotifications on
 * loadNewNotifications. markNotificationSeen is the only writer and queues a status update in a
 * BatchOperation.
 */
package com.lanvilor.platform;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.actions.UriCollectorTask;
import notifications.NotificationFilter;

import com.lanvilor.client.CloudNotification;
import com.lanvilor.utils.StringUtils;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.CloudProvider;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.FileTypes;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationProcessor {

    private static final String LOG_TAG = "NotificationProcessor";

    /**
     * loadDirtyNotifications reads only the row id from this projection, at index 0, and then
     * loads the full row separately.
     */
    private static final class NotificationIdProjection {
        public static final String[] columns = {
                "_id"                   // index + 0
        };
    }

    /**
     * Columns are read by name, so the cursor must include all of them, which is why callers pass
     * a null projection to get every column. need_highlight is stored as text and counts as true
     * only when it equals "true"; created holds milliseconds since the epoch.
     */
    private static CloudNotification readNotification(CursorWrapperEx cursor) {
        return new CloudNotification(
                cursor.getLong("_id"),
                cursor.getInt("state"),
                cursor.getString("state_extra"),
                cursor.getString("source_id"),
                cursor.getString("type"),
                cursor.getString("status"),
                Boolean.toString(true).equals(cursor.getString("need_highlight")),
                cursor.getString("sender"),
                new Date(cursor.getLong("created")),
                cursor.getString("title"),
                cursor.getString("body"),
                cursor.getString("asset_source_id"),
                cursor.getString("asset_mime_type"),
                cursor.getString("asset_file_name"),
                cursor.getString("asset_sharing_url"));
    }

    public static CloudNotification findNotificationBySource(final String sourceId) {
        CloudNotification result = null;

        ContentResolver cr = PackageUtils.getContentResolver();
        // String.valueOf turns a null sourceId into the text "null" rather than failing; only the
        // first matching row is returned, or null if there is none.
        Cursor cursor = cr.query(CloudContract.Notifications.getNotificationsUri(),
                null,
                "source_id=?",
                new String[] {String.valueOf(sourceId)},
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = readNotification(new CursorWrapperEx(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    public static CloudNotification[] findNotificationsBySources(final String[] sourceIds) {
        CloudNotification[] result = new CloudNotification[0];

        // The source ids are joined into an inline IN list by CloudProvider.joinQuoted instead of
        // being passed as selection arguments.
        String select = StringUtils.concatStrings("source_id in (",
                CloudProvider.joinQuoted(sourceIds), ")");
        ContentResolver cr = PackageUtils.getContentResolver();
        final Uri uri = CloudContract.Notifications.getNotificationsUri();
        Cursor cursor = cr.query(uri, null,
                select, null, null);
        if (cursor != null) {
            CursorWrapperEx cursorEx = new CursorWrapperEx(cursor);
            try {
                // The array is sized from getCount and filled in cursor order; with no rows, the
                // initial zero-length array is returned rather than null.
                if (cursor.moveToFirst()) {
                    result = new CloudNotification[cursor.getCount()];
                    int idx = 0;
                    do {
                        CloudNotification notification = readNotification(cursorEx);
                        result[idx++] = notification;
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    public static List<CloudNotification> loadDirtyNotifications() {
        ArrayList<CloudNotification> result = new ArrayList<>();

        ContentResolver cr = PackageUtils.getContentResolver();
        // The id query carries the caller_is_syncadapter=true parameter, while each full row is
        // then fetched through findNotificationById with the plain URI; ids whose second lookup
        // finds nothing are left out of the list.
        final Uri uri = CloudContract.Notifications.getNotificationsUri()
                .buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
        Cursor cursor = cr.query(uri, NotificationIdProjection.columns,
                "state<>0", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    Log.info(LOG_TAG, "Dirty Notification: " + Long.toString(id));
                    CloudNotification file = findNotificationById(id);
                    if (file != null) {
                        Log.info(LOG_TAG, "Notification Title: " + file.getTitle2());
                        result.add(file);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    public static CloudNotification findNotificationById(final long notificationId) {
        CloudNotification result = null;

        ContentResolver cr = PackageUtils.getContentResolver();
        // Same single-row lookup as findNotificationBySource, but keyed on the row id; returns
        // null when no row has that id.
        Cursor cursor = cr.query(CloudContract.Notifications.getNotificationsUri(),
                null,
                "_id=?",
                new String[] {String.valueOf(notificationId)},
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = readNotification(new CursorWrapperEx(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    public static List<CloudNotification> loadNewNotifications(boolean sortByCreationTime, int maxCount, boolean onlySupportedDocumentsOnly) {
        Log.info(LOG_TAG, "*** Looking for new notifications");
        List<CloudNotification> result = new ArrayList<CloudNotification>();

        ContentResolver cr = PackageUtils.getContentResolver();
        // Selects STATUS_NEW rows, ordered oldest first when sortByCreationTime is set and in the
        // provider's default order otherwise.
        Cursor cursor = cr.query(CloudContract.Notifications.getNotificationsUri(),
                null,
                "status=?",
                new String[] { CloudNotification.NotificationStatus.STATUS_NEW.toString() }, sortByCreationTime? "created ASC" : null);
        if (cursor != null) {
            CursorWrapperEx cursorEx = new CursorWrapperEx(cursor);
            try {
                int maxCount4Document = 0;
                while (cursor.moveToNext()) {
                    CloudNotification notification = readNotification(cursorEx);
                    // With the filter on, a notification must pass NotificationFilter and then
                    // count as a document: its object URL is an Office document per MimeUtils, or
                    // its lowercased extension is in DOC_EXTENSIONS, or its extension as written
                    // is a reader extension.
                    if (onlySupportedDocumentsOnly) {
                        if (!NotificationFilter.accept(notification)) {
                            continue;
                        }

                        boolean legal = false;

                        String objectUrl = notification.getObjectUrl();
                        String fileName = notification.getObjectName();
                        if (MimeUtils.isOfficeDocument(objectUrl)) {
                            legal = true;
                        } else {
                            String fileExt = LocalFileUtils.getExtension(fileName);
                            if (ArrayUtils.arrayContains(FileTypes.DOC_EXTENSIONS, fileExt.toLowerCase()) ||
                                    FileTypes.isReaderExtension(LocalFileUtils.getExtension(fileName))) {
                                legal = true;
                            }
                        }
                        if (!legal) {
                            continue;
                        }
                    }
                    result.add(notification);
                    // maxCount4Document counts only notifications actually added, so skipped ones
                    // do not use up the limit, and a maxCount of zero or below means no limit.
                    // Example: maxCount 3 with five accepted rows returns the first three in
                    // cursor order.
                    maxCount4Document++;

                    if (maxCount > 0 && maxCount4Document == maxCount) {
                        break;
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    public static int countNewNotifications(boolean onlySupportedDocumentsOnly) {
        int count = 0;
        // The filtered count has to run the full document filter, so it loads every matching
        // notification with no limit and no sort and counts the list; the unfiltered count just
        // takes the cursor's row count.
        if (onlySupportedDocumentsOnly) {
            List<CloudNotification> cnList = NotificationProcessor.loadNewNotifications(false, -1, true);
            count = cnList.size();
        } else {
            ContentResolver cr = PackageUtils.getContentResolver();
            Cursor cursor = cr.query(CloudContract.Notifications.getNotificationsUri(),
                    null,
                    "status=?",
                    new String[]{CloudNotification.NotificationStatus.STATUS_NEW.toString()},
                    null);
            if (cursor != null) {
                try {
                    count = cursor.getCount();
                } finally {
                    cursor.close();
                }
            }
        }

        return count;
    }

    public static void markNotificationSeen(String objectSourceID) {

        Uri uri = CloudContract.Notifications.getNotificationsUri();
        ContentValues values = new ContentValues();
        values.put("status", CloudNotification.NotificationStatus.STATUS_SEEN.toString());

        BatchOperation operations = new BatchOperation();
        // Every notification with this source id is switched to STATUS_SEEN in one batched update,
        // applied when execute runs.
        operations.addUpdate(uri, values, "source_id=?", new String[] { objectSourceID });
        operations.execute(new UriCollectorTask(objectSourceID, 1));
    }
}
