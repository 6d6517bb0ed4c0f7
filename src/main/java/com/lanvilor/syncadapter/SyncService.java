/*
 * Queues cloud sync actions for the app's sync adapter. Each public method builds a Bundle with
 * createBundle, which names the action under "sync_action" and sets the manual, expedited and
 * ignore-settings sync flags, then adds its own extras and calls dispatch. With force set,
 * dispatch asks the Android sync framework to sync the user's account for the CloudContract
 * authority; otherwise it hands the bundle straight to the CloudSyncAdapter singleton cached in a
 * static field. As a Service it only exposes that adapter's binder, which is how the framework
 * reaches it.
 */
package com.lanvilor.syncadapter;

import app.sync.CloudSyncAdapter;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.lanvilor.SelectedItems;
import com.lanvilor.client.CloudItem;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.apis.SearchRequestBuilder;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.UserUtils;

import java.io.File;

public class SyncService extends Service {
    public static final int defaultFlags = 0;
    /**
     * Cached CloudSyncAdapter for non-forced dispatches; it is set once on first use and shared by
     * every caller, and lock guards that first assignment.
     */
    private static CloudSyncAdapter syncHelper;
    private static final Object lock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        // The sync framework binds here to run syncs, so both dispatch paths reach the same
        // CloudSyncAdapter singleton.
        return CloudSyncAdapter.getInstance().getSyncAdapterBinder();
    }

    public static void addReferral(@NonNull String email) {
        Bundle bundle = createBundle("action_add_referral");
        bundle.putString("email", email);
        // skip_if_no_connection and show_toast are only flags carried in the bundle; how they are
        // honoured is up to the adapter that reads it.
        bundle.putBoolean("skip_if_no_connection", true);
        bundle.putBoolean("show_toast", true);
        dispatch(bundle, true);
    }

    public static void sendTrash() {
        dispatch(createBundle("action_send_trash"), true);
    }

    public static void setAllowSearch(boolean value) {
        Bundle bundle = createBundle("action_set_allow_search");
        bundle.putBoolean("is_allow", value);
        bundle.putBoolean("show_toast", true);
        dispatch(bundle, true);
    }

    /**
     * status is not checked, so a null status is stored as a null string extra.
     */
    public static void putNotificationStatus(@NonNull String id, String status) {
        Bundle bundle = createBundle("action_put_notification_status");
        bundle.putString("id", id);
        bundle.putString("status", status);
        dispatch(bundle, true);
    }

    public static void getAppRootInfo(final boolean syncContent) {
        Bundle bundle = createBundle("action_get_app_root_info");
        bundle.putBoolean("sync_content", syncContent);
        dispatch(bundle, true);
    }

    public static void getFolderContents(@NonNull String id, final boolean syncDate) {
        // The contents of Shared with me are the user's shares.
        if (CloudItem.isSharedId(id)) {
            getShares(syncDate);
            return;
        }
        Bundle bundle = createBundle("action_get_folder_contents");
        bundle.putBoolean("sync_date", syncDate);
        bundle.putString("id", id);
        bundle.putBoolean("skip_if_no_connection", true);
        // Unlike the shares request that shared ids are redirected to, this request asks for no
        // toast.
        bundle.putBoolean("show_toast", false);
        dispatch(bundle, true);
    }

    public static void syncFolderDownloadStatus(@NonNull String id, boolean recursive) {
        Bundle bundle = createBundle("action_sync_folder_download_status");
        bundle.putString("id", id);
        bundle.putBoolean("recursive", recursive);
        dispatch(bundle, true);
    }

    public static void getUserRootFolder() {
        dispatch(createBundle("action_get_user_root_folder"), true);
    }

    /**
     * Passes false to dispatch, so the bundle bypasses the sync framework and goes straight to
     * CloudSyncAdapter.startSync, without the account lookup.
     */
    public static void uploadChangesDeferred() {
        dispatch(createBundle("action_upload_changes"), false);
    }

    /**
     * Same action as uploadChangesDeferred; force false takes that identical direct path, and
     * force true goes through ContentResolver.requestSync.
     */
    public static void requestUploadChanges(final boolean force) {
        dispatch(createBundle("action_upload_changes"), force);
    }

    public static void setInvitePermission(@NonNull String id, @NonNull String email, @NonNull String permission) {
        final Bundle bundle = createBundle("action_set_invite_permission");
        bundle.putString("id", id);
        // Here user_id carries an email address, as in uninvite and getUserAvatar, while
        // getCloudUser and getFileOwner put an id under the same key.
        bundle.putString("user_id", email);
        bundle.putString("permission", permission);
        bundle.putBoolean("skip_if_no_connection", true);
        bundle.putBoolean("show_toast", true);
        dispatch(bundle, true);
    }

    public static void uninvite(@NonNull String id, @NonNull String email) {
        Bundle bundle = createBundle("action_uninvite");
        bundle.putString("id", id);
        bundle.putString("user_id", email);
        bundle.putBoolean("skip_if_no_connection", true);
        bundle.putBoolean("show_toast", true);
        dispatch(bundle, true);
    }

    public static void updateUserInfo(String firstName, String lastName, String email) {
        Bundle bundle = createBundle("action_update_user_info");
        bundle.putString("email", email);
        // The names travel under the generic keys value_1 and value_2; updateUserPassword reuses
        // value_1 for the new password, so only the action name tells the two apart.
        bundle.putString("value_1", firstName);
        bundle.putString("value_2", lastName);
        bundle.putBoolean("show_toast", true);
        dispatch(bundle, true);
    }

    public static void updateUserPassword(String email, String oldPassword, String newPassword) {
        Bundle bundle = createBundle("action_update_user_pwd");
        bundle.putString("email", email);
        bundle.putString("value_old", oldPassword);
        bundle.putString("value_1", newPassword);
        bundle.putBoolean("show_toast", true);
        dispatch(bundle, true);
    }

    public static void updateUserAvatar(@NonNull File avatar) {
        Bundle bundle = createBundle("action_update_user_avatar");
        // Only the file's path is put in the bundle, not its contents.
        bundle.putString("path", avatar.getPath());
        bundle.putBoolean("show_toast", true);
        dispatch(bundle, true);
    }

    public static void verifyUserEmail() {
        Bundle bundle = createBundle("action_verify_user_email");
        bundle.putBoolean("show_toast", true);
        dispatch(bundle, true);
    }

    public static void checkDownloadedFiles() {
        dispatch(createBundle("action_check_downloaded_files"), true);
    }

    public static void downloadFolders(String id) {
        Bundle bundle = createBundle("action_download_folders");
        bundle.putString("id", id);
        dispatch(bundle, true);
    }

    public static void gcmDeleteToken() {
        dispatch(createBundle("action_gcm_delete_token"), true);
    }

    public static void gcmRegister(boolean gcmOn) {
        // Registration is requested only when one of these three PackageUtils checks is true;
        // otherwise the call does nothing.
        if (PackageUtils.is4shared() || PackageUtils.is4Sync() || PackageUtils.is4sharedReader()) {
            Bundle bundle = createBundle("action_gcm_register");
            bundle.putBoolean("gcm_on", gcmOn);

            dispatch(bundle, true);
        }
    }

    public static void getNotifications() {
        dispatch(createBundle("action_get_notifications"), true);
    }

    /**
     * The caller's bundle is sent as given, so it carries none of createBundle's flags or a
     * sync_action unless the caller set them.
     */
    public static void requestSyncBundle(@NonNull final Bundle bundle) {
        dispatch(bundle, true);
    }

    private static Bundle createBundle(@NonNull String action) {
        // 16 is only an initial capacity hint for the map behind the Bundle; it grows if more
        // extras are added.
        Bundle bundle = new Bundle(16);
        // These standard ContentResolver extras mark the request as a user-initiated sync that
        // runs even when automatic sync is turned off and is scheduled ahead of queued syncs.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        // This key names the action; dispatch logs it before a framework request.
        bundle.putString("sync_action", action);
        return bundle;
    }

    /**
     * Request the cloud user
     *
     * @param id    - user record id
     * @param email - user email
     */
    public static void getCloudUser(@NonNull String id, @NonNull String email) {
        Bundle bundle = createBundle("action_get_cloud_user");
        bundle.putString("user_id", id);
        bundle.putString("email", email);
        dispatch(bundle, true);
    }

    public static void getFile(String id) {
        Bundle bundle = createBundle("action_get_file");
        bundle.putString("id", id);
        dispatch(bundle, true);
    }

    public static void getFileOwner(@NonNull String ownerId) {
        Bundle bundle = createBundle("action_get_file_owner");
        bundle.putString("user_id", ownerId);
        bundle.putBoolean("skip_if_no_connection", true);
        bundle.putBoolean("show_toast", false);
        dispatch(bundle, true);
    }

    public static void getFolder(@NonNull String id) {
        Bundle bundle = createBundle("action_get_folder");
        bundle.putString("id", id);
        dispatch(bundle, true);
    }

    public static void getInvites(@NonNull String id) {
        Bundle bundle = createBundle("action_get_invites");
        bundle.putString("id", id);
        bundle.putBoolean("skip_if_no_connection", true);
        bundle.putBoolean("show_toast", true);
        dispatch(bundle, true);
    }

    public static void getNotification(String id) {
        Bundle bundle = createBundle("action_get_notification");
        bundle.putString("id", id);
        dispatch(bundle, true);
    }

    public static void getSettings() {
        dispatch(createBundle("action_get_settings"), true);
    }

    public static void getSettingsWithFlag(boolean force) {
        // With force false the settings request skips the framework and goes directly to the
        // cached adapter.
        dispatch(createBundle("action_get_settings"), force);
    }

    public static void getShares(final boolean syncDate) {
        Bundle bundle = createBundle("action_get_shares");
        bundle.putBoolean("sync_date", syncDate);
        bundle.putBoolean("skip_if_no_connection", true);
        bundle.putBoolean("show_toast", true);
        dispatch(bundle, true);
    }

    public static void getTrash() {
        dispatch(createBundle("action_get_trash"), true);
    }

    public static void getStaleTrash() {
        Bundle bundle = createBundle("action_get_trash");
        // Same action as getTrash, told apart only by the stale_only extra.
        bundle.putBoolean("stale_only", true);
        dispatch(bundle, true);
    }

    public static void getUser(boolean forceUpdate, boolean afterLogin) {
        Bundle bundle = createBundle("action_get_user");
        bundle.putBoolean("force_update", forceUpdate);
        bundle.putBoolean("after_login", afterLogin);
        dispatch(bundle, true);
    }

    public static void getUserAvatar(String email) {
        Bundle bundle = createBundle("action_get_user_avatar");
        bundle.putString("user_id", email);
        dispatch(bundle, true);
    }

    public static void initialize(boolean afterLogin) {
        Bundle bundle = createBundle("action_initialize");
        bundle.putBoolean("after_login", afterLogin);
        dispatch(bundle, true);
    }

    public static void instantRestore(@NonNull SelectedItems items,
                                      final boolean sourceNetwork,
                                      final boolean newFile) {
        Bundle bundle = createBundle("action_instant_restore");
        // db_only takes the newFile flag, and sourceNetwork becomes dispatch's force flag, so a
        // non-network restore runs through the cached adapter rather than the framework.
        bundle.putBoolean("db_only", newFile);
        // SelectedItems writes its own extras into this same bundle.
        items.writeToBundle(bundle);
        dispatch(bundle, sourceNetwork);
    }

    public static void refreshUserAvatar() {
        // Same action as updateUserAvatar, but with no path extra.
        Bundle bundle = createBundle("action_update_user_avatar");
        bundle.putBoolean("show_toast", true);
        dispatch(bundle, true);
    }

    public static void globalFilesSearch(SearchRequestBuilder.CategorySearch categoryTitle,
                                         SearchRequestBuilder.SearchCategoryFilter[] categoriesEx,
                                         final String query,
                                         int offset,
                                         int limit) {
        Bundle bundle = createBundle("action_global_files");
        // The enum constant's name() is sent, so renaming a CategorySearch constant changes the
        // value the adapter receives.
        bundle.putString("global_files_category_titles", categoryTitle.name());
        bundle.putString("global_files_query", query);
        // Only the first exclusion filter is sent; with two filters, categoriesEx[1] is dropped,
        // and a null or empty array adds neither key.
        if(categoriesEx != null && categoriesEx.length > 0) {
            bundle.putString("global_files_categories_ex", categoriesEx[0].getCategory().getValue());
            bundle.putString("global_files_categories_ex_value", categoriesEx[0].getValue());
        }
        bundle.putInt("offset", offset);
        bundle.putInt("limit", limit);
        bundle.putBoolean("skip_if_no_connection", true);
        bundle.putBoolean("show_toast", true);
        dispatch(bundle, true);
    }

    public static void syncAll() {
        Bundle bundle = createBundle("");
        dispatch(bundle, true);
    }

    private static void dispatch(Bundle bundle, boolean force) {
        if (force) {
            // getOrCreateAccount means the first forced request can also create the account that
            // the framework syncs against.
            Account account = UserUtils.getOrCreateAccount();
            Log.debug("SyncService", "Request action: " + bundle.getString("sync_action"));
            // requestSync only schedules the sync and returns at once; the action itself runs
            // later inside the adapter.
            ContentResolver.requestSync(account, CloudContract.AUTHORITY, bundle);
        } else {
            // Checked once without the lock and again inside it, so concurrent first callers fetch
            // the singleton only once.
            if (syncHelper == null) {
                synchronized (lock) {
                    if (syncHelper == null) {
                        syncHelper = CloudSyncAdapter.getInstance();
                    }
                }
            }

            syncHelper.startSync(bundle);
        }
    }
}
