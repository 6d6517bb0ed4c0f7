/*
 * Queues insert, update and state-reset operations for notification rows on a BatchOperation.
 * Insert and update share buildValues, which turns a CloudNotification into columns and marks new
 * notifications for highlighting. deleteNotification queues no row delete; it queues an idle-state
 * reset through SyncStateOperations.
 */
package app.sync2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.lanvilor.client.CloudNotification;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;

public class NotificationOperations {

    /**
     * Inserts into the notifications collection URI, flagged as a sync-adapter call when
     * fromSyncAdapter is true.
     */
    public static void insertNotification(CloudNotification notification,
                                          boolean fromSyncAdapter,
                                          BatchOperation batch) {
        ContentValues values = buildValues(notification);
        Uri notificationUri = CloudContract.Notifications.getNotificationsUri();
        notificationUri = SyncStateOperations.withSyncAdapterFlag(notificationUri, fromSyncAdapter);
        batch.addOperation(ContentProviderOperation
                .newInsert(notificationUri).withValues(values).build());
    }

    /**
     * Updates the row with local id id, overwriting every column that buildValues sets.
     */
    public static void updateNotification(long id, CloudNotification notification,
                                          boolean fromSyncAdapter, BatchOperation batch) {
        ContentValues values = buildValues(notification);
        Uri notificationUri = CloudContract.Notifications.getNotificationUri(id);
        notificationUri = SyncStateOperations.withSyncAdapterFlag(notificationUri,
                fromSyncAdapter);
        batch.addOperation(ContentProviderOperation
                .newUpdate(notificationUri).withValues(values).build());
    }

    /**
     * This queues an update, not a delete. stateType 0 goes through resetState and any other value
     * through resetStateWithArgs. Both set the row's state to idle and clear state_extra, but only
     * if the row is not already idle.
     */
    public static void deleteNotification(long notificationId,
                                          int stateType, String stateExtra,
                                          BatchOperation batch) {
        Uri notificationUri = CloudContract.Notifications.getNotificationUri(notificationId);
        switch (stateType) {
            case 0:
                SyncStateOperations.resetState(notificationUri, batch);
                break;
            default:
                SyncStateOperations
                        .resetStateWithArgs(notificationUri, stateType, stateExtra,
                                batch);
                break;
        }
    }

    private static ContentValues buildValues(CloudNotification notification) {
        ContentValues values = new ContentValues();
        values.put("source_id", notification.getSourceId());
        // The type and status are stored as their toString() text, so a null type or status throws
        // here.
        values.put("type", notification.getType().toString());
        values.put("status", notification.getStatus().toString());
        // need_highlight is set to the string "true" only for STATUS_NEW. For other statuses the
        // column is left out, so an update keeps whatever value is already stored.
        if (CloudNotification.NotificationStatus.STATUS_NEW == notification.getStatus()) {
            values.put("need_highlight", Boolean.toString(true));
        }
        values.put("sender", notification.getSender());
        // getCreated() is read with no null check and stored as the long from getTime().
        values.put("created", notification.getCreated().getTime());
        values.put("title", notification.getTitle2());
        values.put("body", notification.getBody());
        values.put("asset_source_id", notification.getObjectId());
        values.put("asset_mime_type", notification.getObjectUrl());
        values.put("asset_file_name", notification.getObjectName());
        values.put("asset_sharing_url", notification.getObjectOwner());
        return values;
    }
}
