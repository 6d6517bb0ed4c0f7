/*
 * Queues insert, update and delete operations for permission rows on a BatchOperation, flagging
 * each URI as a sync-adapter call when fromSyncAdapter is true. The user id comes from the
 * member's user when there is one, and from getValue() otherwise. updatePermission routes into
 * updatePermissionValues, which writes the optional columns only when they are non-empty.
 */
package app.sync2;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.models.MemberInfo;

public class PermissionOperations {

    public static void insertPermission(String sourceId,
                                        MemberInfo permission,
                                        boolean fromSyncAdapter,
                                        BatchOperation batch) {
        // Insert writes all five columns, nulls included, and stores sourceId as source_id.
        ContentValues values = new ContentValues();
        values.put("invite_id", permission.getId());
        values.put("source_id", sourceId);
        // When the member has no user object, getValue() is stored as user_id instead.
        values.put("user_id", permission.getUser() != null ?
                permission.getUser().getId() : permission.getValue());
        values.put("permissions", permission.getPermissions());
        values.put("status", permission.getStatus());

        Uri permissionUri = CloudContract.Permissions.getPermissionsUri();
        permissionUri = SyncStateOperations.withSyncAdapterFlag(permissionUri, fromSyncAdapter);
        batch.addOperation(ContentProviderOperation
                .newInsert(permissionUri).withValues(values).build());

    }

    public static void deletePermission(long id, boolean fromSyncAdapter, BatchOperation batch) {
        // Builds base/permissions/<id> by hand instead of using CloudContract.Permissions. For
        // example, id 42 gives a URI ending in permissions/42.
        Uri permissionUri = ContentUris.withAppendedId(
                Uri.withAppendedPath(CloudContract.getBaseUri(), "permissions"), id);
        permissionUri = SyncStateOperations.withSyncAdapterFlag(permissionUri, fromSyncAdapter);
        batch.addOperation(ContentProviderOperation
                .newDelete(permissionUri).build());
    }

    public static void updatePermission(long id, MemberInfo permission,
                                        boolean fromSyncAdapter, BatchOperation batch) {
        // Uses the same user-id fallback as insertPermission, then hands everything to
        // updatePermissionValues.
        updatePermissionValues(id, permission.getId(), permission.getUser() != null ?
                        permission.getUser().getId() : permission.getValue(), permission.getPermissions(),
                permission.getStatus(), fromSyncAdapter, batch);
    }

    public static void updatePermissionValues(long id, String inviteId, String userId,
                                              String permissions, String status, boolean fromSyncAdapter, BatchOperation batch) {
        // invite_id, permissions and status are written only when non-empty, so a null or empty
        // value leaves the stored column unchanged. user_id is always written, and a null value
        // clears it.
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(inviteId)) {
            values.put("invite_id", inviteId);
        }
        values.put("user_id", userId);
        if (!TextUtils.isEmpty(permissions)) {
            values.put("permissions", permissions);
        }
        if (!TextUtils.isEmpty(status)) {
            values.put("status", status);
        }
        // Uses the same hand-built base/permissions/<id> URI as deletePermission.
        Uri permissionUri = ContentUris.withAppendedId(Uri.withAppendedPath(
                CloudContract.getBaseUri(), "permissions"), id);
        permissionUri = SyncStateOperations.withSyncAdapterFlag(permissionUri, fromSyncAdapter);
        batch.addOperation(ContentProviderOperation
                .newUpdate(permissionUri).withValues(values).build());
    }
}
