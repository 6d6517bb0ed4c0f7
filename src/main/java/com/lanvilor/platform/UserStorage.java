/*
 * Builds queued provider operations for user rows; nothing is written until the caller executes
 * the BatchOperation. Both save methods insert when no local contact is given, first queuing
 * removal of any fake-email row with that email, or otherwise update the local contact's row. On
 * update, an empty last name or email in the request falls back to the stored value. All values
 * pass through buildUserValues, which lowercases the email and stamps modified with the current
 * time.
 */
package com.lanvilor.platform;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.client.CloudUser;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.models.UserProfile;

import app.sync2.SyncStateOperations;

public class UserStorage {

    public static Uri getUriForId(long localId) {
        return ContentUris.withAppendedId(CloudContract.Users.getUsersUri(), localId);
    }

    /**
     * A null email is stored as null; any other email is lowercased so that findByEmail's
     * lowercased lookup matches.
     */
    private static ContentValues buildUserValues(String sourceId, String firstName, String lastName, String email, String photoUrl,
                                                 CloudUser.TempType tempType, long lastShare) {
        ContentValues values = new ContentValues();
        values.put("user_id", sourceId);
        values.put("first_name", firstName);
        values.put("last_name", lastName);
        values.put("email", (email != null) ? email.toLowerCase() : null);
        values.put("profile_url", photoUrl);
        values.put("modified", System.currentTimeMillis());
        values.put("temp_type", tempType.toString());
        values.put("last_share", lastShare);
        return values;
    }

    /**
     * storeOnServer sets the sync-adapter flag on the insert or update, while the delete queued by
     * deleteUserByEmail always uses true.
     */
    public static void saveUser(CloudUser localContact, CloudUser request, boolean storeOnServer, BatchOperation batchOperation) {
        if (localContact == null) {
            // The delete is queued before the insert in the same batch, so a fake-email
            // placeholder with this email is replaced by the real user.
            deleteUserByEmail(request.getEmail(), batchOperation);
            // A new contact created here gets last_share set to the current time.
            ContentValues values = buildUserValues(request.getSourceId(), request.getFirstName(), request.getLastName(), request.getEmail(), request.getPhotoUrl(), CloudUser.TempType.NONE, System.currentTimeMillis());
            batchOperation.addOperation(ContentProviderOperation.newInsert(SyncStateOperations.withSyncAdapterFlag(CloudContract.Users.getUsersUri(), storeOnServer)).withValues(values).build());
        } else {
            // First name and photo url always come from the request, even when empty. The temp
            // type is kept only when both sides agree: local FAKE_EMAIL with request NONE gives
            // NONE, and FAKE_EMAIL on both sides stays FAKE_EMAIL.
            ContentValues values = buildUserValues(
                    request.getSourceId(),
                    request.getFirstName(),
                    TextUtils.isEmpty(request.getLastName()) ? localContact.getLastName() : request.getLastName(),
                    TextUtils.isEmpty(request.getEmail()) ? localContact.getEmail() : request.getEmail(),
                    request.getPhotoUrl(),
                    request.getTempType() == localContact.getTempType() ? localContact.getTempType() : CloudUser.TempType.NONE,
                    System.currentTimeMillis());
            batchOperation.addOperation(ContentProviderOperation.newUpdate(SyncStateOperations.withSyncAdapterFlag(getUriForId(localContact.localId), storeOnServer)).withValues(values).build());
        }
    }

    public static void insertFakeUser(String email, boolean storeOnServer, BatchOperation batchOperation) {
        // The placeholder carries only the email; its other text fields are empty and last_share
        // is 0.
        ContentValues values = buildUserValues("", "", "", email, "", CloudUser.TempType.FAKE_EMAIL, 0);
        batchOperation.addOperation(ContentProviderOperation.newInsert(SyncStateOperations.withSyncAdapterFlag(CloudContract.Users.getUsersUri(), storeOnServer)).withValues(values).build());
    }

    /**
     * A null or empty email queues nothing. The lookup runs immediately rather than in the batch,
     * so a fake row queued earlier in a batch that has not yet executed is not found.
     */
    public static void deleteUserByEmail(String email, BatchOperation batchOperation) {
        if (!TextUtils.isEmpty(email)) {
            CloudUser user = UserQueries.findByEmail(email, true);
            if (user != null) {
                batchOperation.addOperation(ContentProviderOperation.newDelete(SyncStateOperations.withSyncAdapterFlag(getUriForId(user.localId), true)).build());
            }
        }
    }

    /**
     * Saves a user from a user profile model.
     */
    public static void saveUserFromRemote(final CloudUser localContact, final UserProfile request, boolean storeOnServer, BatchOperation batchOperation) {

        if (localContact == null) {
            deleteUserByEmail(request.getEmail(), batchOperation);
            // Unlike saveUser, a contact inserted from a remote profile gets last_share 0.
            ContentValues values = buildUserValues(request.getId(), request.getFirstName(), request.getLastName(), request.getEmail(), request.getProfileUrl(), CloudUser.TempType.NONE, 0);
            batchOperation.addOperation(ContentProviderOperation.newInsert(SyncStateOperations.withSyncAdapterFlag(CloudContract.Users.getUsersUri(), storeOnServer)).withValues(values).build());
        } else {
            // Read before the row is rewritten with NONE. last_share becomes the current time only
            // when the local contact had a non-NONE type; otherwise it is written as 0, which
            // resets any earlier value.
            CloudUser.TempType tempType = localContact.getTempType();
            ContentValues values = buildUserValues(
                    request.getId(),
                    request.getFirstName(),
                    TextUtils.isEmpty(request.getLastName()) ? localContact.getLastName() : request.getLastName(),
                    TextUtils.isEmpty(request.getEmail()) ? localContact.getEmail() : request.getEmail(),
                    request.getProfileUrl(),
                    CloudUser.TempType.NONE,
                    (tempType != CloudUser.TempType.NONE) ? System.currentTimeMillis() : 0);
            batchOperation.addOperation(ContentProviderOperation.newUpdate(SyncStateOperations.withSyncAdapterFlag(getUriForId(localContact.localId), storeOnServer)).withValues(values).build());
        }
    }
}
