/*
 * Keeps the local permissions table, which holds the sharing invites of each cloud item, in step
 * with user actions and with the member list the server returns. Lookups turn rows into
 * CloudInvite objects through InviteProjection and readInvite. createInvites queues new rows with
 * status Created, and syncInvites reconciles the stored rows of one item against server MemberInfo
 * entries by updating, inserting and deleting. Both writers collect their changes in a
 * BatchOperation, apply them with execute, and queue a placeholder user row for any email with no
 * known user.
 */
package com.lanvilor.platform;

import app.dispatch.PaginationCallback;
import app.sync2.FileUriCollector;
import app.sync2.FolderUriCollector;
import app.sync2.PermissionOperations;
import app.sync2.SyncStateOperations;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanvilor.client.CloudInvite;
import com.lanvilor.client.CloudItem;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.models.MemberInfo;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.UserUtils;

import java.util.ArrayList;

public class InviteProcessor {
    private static final class Defaults {
        public static final int zero;

        static {
            zero = 0;
        }
    }

    /**
     * readInvite reads these columns by position, so this order must match its indexes 0 to 5;
     * reordering or inserting a column shifts every field it fills.
     */
    private static final class InviteProjection {
        public static final String[] columns = {
                "_id",                // index + 0
                "invite_id",          // index + 1
                "source_id",          // index + 2
                "user_id",            // index + 3
                "permissions",        // index + 4
                "status"              // index + 5
        };
    }

    private static CloudInvite readInvite(Cursor cursor) {
        return new CloudInvite(cursor.getLong(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5));
    }

    public static CloudInvite findInvite(String sourceId, String userId) {
        CloudInvite invite = null;
        ContentResolver cr = PackageUtils.getContentResolver();
        Cursor cursor = cr.query(CloudContract.Permissions.getPermissionsUri(), InviteProjection.columns,
                "source_id=? AND (user_id=? OR LOWER(user_id)=?)",
                new String[] { sourceId, userId, userId.toLowerCase() }, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    invite = readInvite(cursor);
                }
            } finally {
                cursor.close();
            }
        }

        return invite;
    }

    public static CloudInvite findInviteByUser(ArrayList<CloudInvite> invites, String userId) {
        CloudInvite invite = null;
        // An empty or null userId returns null without scanning; otherwise the first invite whose
        // owner name equals userId ignoring case wins.
        if (!TextUtils.isEmpty(userId)) {

            for (CloudInvite value: invites) {
                if (userId.equalsIgnoreCase(value.getOwnerName())) {
                    invite = value;
                    break;
                }
            }
        }

        return invite;
    }

    public static CloudInvite[] loadPendingInvites() {
        ArrayList<CloudInvite> result = new ArrayList<>();

        ContentResolver cr = PackageUtils.getContentResolver();
        int zero = Defaults.zero;
        // Selects invites of every source whose status is still Created or Removing; the result is
        // an empty array rather than null when no row or no cursor comes back.
        Cursor cursor = cr.query(
                CloudContract.Permissions.getPermissionsUri(),
                InviteProjection.columns,
                "status IN ( 'Created', 'Removing')",
                null,
                null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(readInvite(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        CloudInvite[] array = new CloudInvite[result.size()];
        result.toArray(array);

        return array;
    }

    public static void createInvites(CloudItem item, String[] invites, String permissions) {

        String sourceId = item.getSourceId();

        BatchOperation operations = new BatchOperation();

        String myEmail = UserUtils.getEmail();

        // An address is skipped when findInvite already finds a stored invite for this item and
        // user, or when it equals the signed-in user's email ignoring case.
        for (String userId: invites) {
            CloudInvite invite = findInvite(sourceId, userId);
            if (invite == null && !userId.equalsIgnoreCase(myEmail)) {
                ContentValues values = new ContentValues();
                values.put("invite_id", (String)null);
                values.put("source_id", sourceId);
                values.put("user_id", userId);
                values.put("permissions", permissions);
                values.put("status", "Created");

                operations.addOperation(
                        ContentProviderOperation.newInsert(SyncStateOperations.withSyncAdapterFlag(
                                CloudContract.Permissions.getPermissionsUri(), true)).withValues(values).build());
                // When no user row exists for this email, a placeholder user is queued in the same
                // batch, so both rows are written by the one execute call below.
                if (UserQueries.findByEmail(userId, false) == null) {
                    UserStorage.insertFakeUser(userId, true, operations);
                }
            }
        }

        operations.execute(new PaginationCallback(item, 5));
    }

    public static void syncInvites(CloudItem item, MemberInfo[] resp) {

        String sourceId = item.getSourceId();

        ContentResolver cr = PackageUtils.getContentResolver();
        // Loads every stored invite for this item into result; entries are removed as server
        // members claim them, so whatever remains after the loop is the local invites the server
        // no longer reports.
        Cursor cursor = cr.query(CloudContract.Permissions.getPermissionsUri(), InviteProjection.columns,
                "source_id=?", new String[] { sourceId }, null);
        ArrayList<CloudInvite> result;

        if (cursor != null) {
            try {
                result = new ArrayList<>(cursor.getCount());

                while (cursor.moveToNext()) {
                    CloudInvite file = readInvite(cursor);
                    result.add(file);
                }
            } finally {
                cursor.close();
            }
        } else {
            result = new ArrayList<>();
        }

        BatchOperation operations = new BatchOperation();

        boolean hasMembers = false;
        for (MemberInfo member : resp) {
            if (member.getUser() != null) {
                CloudInvite invite = null;
                // The member's value is copied into the user's email before matching, so both the
                // email fallback below and getCloudUser see it.
                member.getUser().setEmail(member.getValue());

                String userId = member.getUser().getId();
                // Matching first compares the stored owner name exactly with the server user id,
                // then falls back to a case-insensitive email match through findInviteByUser.
                if (!TextUtils.isEmpty(userId)) {
                    for (CloudInvite value: result) {
                        if (TextUtils.equals(value.getOwnerName(), userId)) {
                            invite = value;
                            break;
                        }
                    }
                }
                if (invite == null) {
                    invite = findInviteByUser(result, member.getUser().getEmail());
                }

                // A matched invite is updated and taken out of result, which keeps it from being
                // deleted later and from matching a second member; an unmatched member gets a new
                // row and sets hasMembers. Example: stored alice and bob, server alice and carol,
                // giving an update for alice, an insert for carol and a delete for bob.
                if (invite != null) {
                    PermissionOperations.updatePermission(invite.localId, member, true, operations);
                    result.remove(invite);
                } else {
                    PermissionOperations.insertPermission(item.getSourceId(), member, true, operations);
                    hasMembers = true;
                }

                SyncService.getCloudUser(member.getUser().getId(), member.getUser().getEmail());
            } else {
                CloudInvite invite = findInviteByUser(result, member.getValue());
                if (invite != null) {
                    PermissionOperations.updatePermission(invite.localId, member, true, operations);
                    result.remove(invite);
                } else {
                    PermissionOperations.insertPermission(item.getSourceId(), member, true, operations);
                    hasMembers = true;
                }
                if (UserQueries.findByEmail(member.getValue(), false) == null) {
                    UserStorage.insertFakeUser(member.getValue(), true, operations);
                }
            }
        }

        operations.execute(FolderUriCollector.MODE_ZERO);

        // Only an insert sets this flag; a sync that merely updates existing invites leaves the
        // item's member flag as it was.
        if (hasMembers) {
            CloudItemRepository.updateHasMembers(item, true);
        }

        if (result.size() > 0) {
            operations = new BatchOperation();
            for (CloudInvite invite : result) {
                PermissionOperations.deletePermission(invite.localId, true, operations);
            }
            operations.execute(FileUriCollector.MODE_ZERO);
            //fetch information about the folder from the cloud
            if (resp.length == 0 && item.getHasMembers()) {
                SyncService.getFolder(item.getSourceId());
            }
        }
    }
}
