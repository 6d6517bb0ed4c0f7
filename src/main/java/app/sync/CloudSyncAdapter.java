package app.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.api.DownloadController;
import app.async.Threads;
import app.sync2.BroadcastTask;
import app.sync2.FileDatabase;
import app.sync2.NotificationOperations;
import app.sync2.ShareOperations;
import app.sync2.SyncStateOperations;

import gcm.GcmRegistration;
import notifications.NotificationFilter;

import com.lanvilor.SelectedItems;
import com.google.android.gms.iid.InstanceID;

import com.lanvilor.cache.FileCache;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudHistory;
import com.lanvilor.client.CloudItem;
import com.lanvilor.client.CloudNotification;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.CloudItemStorage;
import com.lanvilor.platform.UserQueries;
import com.lanvilor.platform.UserStorage;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.FileRecordOperations;
import com.lanvilor.platform.HistoryOperations;
import com.lanvilor.platform.OperationRecords;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.InviteProcessor;
import com.lanvilor.platform.NotificationProcessor;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.apis.NotificationsRequestBuilder;
import com.lanvilor.sdk.apis.SearchRequestBuilder;
import com.lanvilor.sdk.exceptions.ResourceNotFoundException;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.models.FileMetadata;
import com.lanvilor.sdk.models.UserProfile;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.models.MemberInfo;
import com.lanvilor.sdk.models.NotificationInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.AppPropertiesManager;
import com.lanvilor.utils.AppContext;
import com.lanvilor.utils.ConnectivityMonitor;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The sync adapter. Each request carries its operation in the extra "sync_action" (see
 * SyncService); the adapter runs it against the Api and writes the results into CloudProvider.
 * Requests come from the sync framework (onPerformSync) or straight from the app (startSync).
 */
public class CloudSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "CloudSyncAdapter";

    /** Sync state of an item that has no sync running. */
    public static final int STATE_NONE = 0;

    /** The id the app uses for the user's root folder until the real id is known. */
    private static final String APP_ROOT_FOLDER_ID = "app_root_folder_id";

    /** Notifications asked from the server at once. */
    private static final int NOTIFICATIONS_PAGE_SIZE = 100;

    /** Shares asked from the server at once. */
    private static final int SHARES_PAGE_SIZE = 100;

    /** Members of a shared folder asked from the server at once. */
    private static final int MEMBERS_PAGE_SIZE = 100;

    private static volatile CloudSyncAdapter instance;

    protected CloudSyncAdapter(Context context) {
        super(context, true, false);
    }

    public static CloudSyncAdapter getInstance() {
        if (instance == null) {
            synchronized (CloudSyncAdapter.class) {
                if (instance == null) {
                    instance = AppDataManager.create(AppContext.getApplication());
                }
            }
        }
        return instance;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        performAction(extras, syncResult);
    }

    /**
     * Runs the request in the background without going through the sync framework. Requests run
     * one at a time in the order they come, as the framework runs them.
     */
    public void startSync(final Bundle extras) {
        Threads.named(TAG).execute(() -> performAction(extras, new SyncResult()));
    }

    private void performAction(Bundle extras, SyncResult syncResult) {
        final String action = extras != null ? extras.getString("sync_action", "") : "";
        final boolean showToast = extras != null && extras.getBoolean("show_toast", false);
        if (extras != null && extras.getBoolean("skip_if_no_connection", false)
                && !ConnectivityMonitor.isConnected()) {
            Log.info(TAG, "No connection, skip action: ", action);
            if (showToast) {
                notifyIfOffline(this);
            }
            return;
        }
        Log.debug(TAG, "Perform action: ", action);
        try {
            runAction(action, extras);
        } catch (Exception e) {
            Log.error(TAG, "Action " + action + " failed: " + e.getMessage(), e);
            syncResult.stats.numIoExceptions++;
            if (showToast && !TextUtils.isEmpty(e.getMessage())) {
                ViewUtils.showToast(e.getMessage(), android.widget.Toast.LENGTH_LONG);
            }
        }
    }

    private void runAction(String action, Bundle extras) throws Exception {
        Api api = Api.getInstance();
        switch (action) {
            case "":
                syncMyAccount(this);
                break;
            case "action_initialize":
                AppPropertiesManager.refreshIfNeeded(true);
                if (UserUtils.isLoggedIn()) {
                    UserInfoUpdater.getInstance().refreshUser(extras.getBoolean("after_login", false));
                    syncFolder(storeAppRoot(), true);
                }
                break;
            case "action_get_settings":
                AppPropertiesManager.refreshIfNeeded(false);
                break;
            case "action_get_user":
                UserInfoUpdater.getInstance().refreshUser(extras.getBoolean("force_update", false));
                break;
            case "action_update_user_info":
                UserInfoUpdater.getInstance().updateName(extras.getString("value_1"),
                        extras.getString("value_2"), extras.getString("email"));
                break;
            case "action_update_user_pwd":
                UserInfoUpdater.getInstance().updateAccount(extras.getString("value_old"),
                        extras.getString("value_1"), extras.getString("email"));
                break;
            case "action_update_user_avatar":
                UserInfoUpdater.getInstance().updateAvatar(extras.getString("path"));
                break;
            case "action_get_user_avatar":
                fetchAvatar(extras.getString("user_id"));
                break;
            case "action_verify_user_email":
                api.getShareBuilder().verifyUser();
                break;
            case "action_set_allow_search":
                UserUtils.saveCurrentUserInfo(api.getShareBuilder().setAllowSearch(extras.getBoolean("is_allow")));
                break;
            case "action_add_referral":
                api.getLinksBuilder().sendReferral(extras.getString("email"));
                break;
            case "action_put_notification_status":
                api.getAccountBuilder().updateNotificationStatus(extras.getString("id"), extras.getString("status"));
                break;
            case "action_get_app_root_info":
            case "action_get_user_root_folder": {
                String rootId = storeAppRoot();
                if (!TextUtils.isEmpty(rootId) && extras.getBoolean("sync_content", false)) {
                    syncFolder(rootId, true);
                }
                break;
            }
            case "action_get_folder": {
                FolderInfo folder = api.getFoldersBuilder().getFolder(resolveFolderId(extras.getString("id")));
                if (folder != null) {
                    CloudItemRepository.refreshItems(new FolderInfo[]{folder}, false, false, true);
                }
                break;
            }
            case "action_get_folder_contents":
                syncFolder(resolveFolderId(extras.getString("id")), extras.getBoolean("sync_date", false));
                break;
            case "action_get_trash":
                FileSyncUtils.syncTrash();
                break;
            case "action_send_trash":
            case "action_upload_changes":
                PendingChangeSender.sendAll();
                PendingInviteSender.sendAll();
                FileSyncUtils.processPendingStates();
                sendAcceptedNotifications();
                break;
            case "action_instant_restore":
                PendingChangeSender.restore(new SelectedItems(extras), extras.getBoolean("db_only", false));
                break;
            case "action_get_file":
                fetchEntry(extras.getString("id"));
                break;
            case "action_get_notifications":
                storeNotifications(api.getAccountBuilder().listNotifications(NOTIFICATIONS_PAGE_SIZE, 0));
                break;
            case "action_get_notification": {
                NotificationInfo notification = api.getAccountBuilder().getNotification(extras.getString("id"));
                if (notification != null) {
                    storeNotifications(new NotificationInfo[]{notification});
                }
                break;
            }
            case "action_get_invites": {
                String folderId = extras.getString("id");
                CloudItem folder = CloudItemRepository.getItemBySourceId(folderId, false);
                if (folder != null) {
                    MemberInfo[] members = api.getFoldersBuilder().listMembers(folderId, 0, MEMBERS_PAGE_SIZE, null);
                    InviteProcessor.syncInvites(folder, members != null ? members : new MemberInfo[0]);
                }
                break;
            }
            case "action_gcm_register": {
                // Subscribes the push token that the push service gives this device.
                String token = GcmRegistration.getToken();
                if (TextUtils.isEmpty(token)) {
                    token = InstanceID.getInstance(getContext()).getToken(getContext().getPackageName(), "GCM");
                    GcmRegistration.setToken(token);
                }
                if (!TextUtils.isEmpty(token) && UserUtils.isLoggedIn()) {
                    api.getShareBuilder().setPushSubscription(token, extras.getBoolean("gcm_on", true));
                }
                break;
            }
            case "action_gcm_delete_token": {
                String token = GcmRegistration.getToken();
                if (!TextUtils.isEmpty(token)) {
                    if (UserUtils.isLoggedIn()) {
                        api.getShareBuilder().setPushSubscription(token, false);
                    }
                    GcmRegistration.setToken("");
                    InstanceID.getInstance(getContext()).deleteToken(getContext().getPackageName(), "GCM");
                }
                break;
            }
            case "action_get_shares":
                syncShares();
                break;
            case "action_global_files":
                searchGlobalFiles(extras);
                break;
            case "action_get_cloud_user":
            case "action_get_file_owner": {
                String userId = extras.getString("user_id");
                if (!TextUtils.isEmpty(userId)) {
                    UserProfile profile = api.getLinksBuilder().getUser(userId);
                    BatchOperation batch = new BatchOperation();
                    UserStorage.saveUserFromRemote(UserQueries.findByUserId(profile.getId()), profile, true, batch);
                    batch.execute(null);
                    UserUtils.sendFileOwnerUpdatedEvent(userId);
                }
                break;
            }
            case "action_set_invite_permission":
            case "action_uninvite": {
                String folderId = extras.getString("id");
                MemberInfo[] members = api.getFoldersBuilder().listMembers(folderId, 0, MEMBERS_PAGE_SIZE, null);
                for (MemberInfo member : members != null ? members : new MemberInfo[0]) {
                    // The members screen names a member as the invites sync stores it: by its
                    // user's id, or by its address when it has no account.
                    String invitee = extras.getString("user_id");
                    if (TextUtils.equals(member.getValue(), invitee)
                            || member.getUser() != null && TextUtils.equals(member.getUser().getId(), invitee)) {
                        if (action.equals("action_uninvite")) {
                            api.getFoldersBuilder().removeMember(folderId, member.getId());
                        } else {
                            member.setPermissions(extras.getString("permission"));
                            api.getFoldersBuilder().updateMember(folderId, member);
                        }
                    }
                }
                CloudItem folder = CloudItemRepository.getItemBySourceId(folderId, false);
                if (folder != null) {
                    members = api.getFoldersBuilder().listMembers(folderId, 0, MEMBERS_PAGE_SIZE, null);
                    InviteProcessor.syncInvites(folder, members != null ? members : new MemberInfo[0]);
                }
                break;
            }
            case "action_download_folders": {
                // The folder's contents are read from the server and marked fresh, then its files
                // are queued for download; DownloadController asks the same for each subfolder.
                String folderId = resolveFolderId(extras.getString("id"));
                syncFolder(folderId, true);
                if (CloudItemRepository.getItemBySourceId(folderId, false) != null) {
                    long now = System.currentTimeMillis();
                    BatchOperation batch = new BatchOperation();
                    FileDatabase.updateSyncTimestamps(folderId, now, now, now, true, batch);
                    batch.execute(null);
                    DownloadController.getInstance().updateFolderAsync(folderId, true);
                }
                break;
            }
            case "action_sync_folder_download_status": {
                String folderId = resolveFolderId(extras.getString("id"));
                if (!TextUtils.isEmpty(folderId)) {
                    DownloadController.getInstance().updateFolder(folderId, extras.getBoolean("recursive", false));
                }
                break;
            }
            default:
                Log.warn(TAG, "Action is not handled in this build: ", action);
                break;
        }
    }

    /**
     * Downloads a user's picture (the signed-in user's or another's, by id or e-mail) into the file
     * cache entry where AvatarLoader looks for it. A user without a picture leaves no entry.
     */
    private static void fetchAvatar(String userId) throws Exception {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        boolean own = TextUtils.equals(userId, UserUtils.getId()) || TextUtils.equals(userId, UserUtils.getEmail());
        FileCache.CacheType cacheType = own ? FileCache.CacheType.USER : FileCache.CacheType.SEARCH;
        String fileName = FileCache.buildFileName(userId, FileCache.CacheFileType.USER_AVATAR);
        File file = FileCache.getInstance().createFile(fileName, cacheType);
        if (file == null) {
            return;
        }
        try {
            if (own) {
                Api.getInstance().getShareBuilder().downloadPicture(FilesRequestBuilder.ThumbnailSize.SMALL, file);
            } else {
                Api.getInstance().getLinksBuilder().downloadUserPicture(userId, FilesRequestBuilder.ThumbnailSize.SMALL, file);
            }
            FileCache.getInstance().commit(fileName, cacheType);
        } catch (ResourceNotFoundException e) {
            FileCache.getInstance().discard(fileName, cacheType);
            return;
        } catch (Exception e) {
            FileCache.getInstance().discard(fileName, cacheType);
            throw e;
        }
        if (own) {
            UserUtils.sendAccountUpdatedEvent();
        }
    }

    /** Reads every share from the server, stores them and drops the stored ones that are gone. */
    private static void syncShares() throws Exception {
        List<FileMetadata> shares = new ArrayList<>();
        for (int offset = 0; ; offset += SHARES_PAGE_SIZE) {
            FileMetadata[] page = Api.getInstance().getShareBuilder().getPictureApi().listShares(SHARES_PAGE_SIZE, offset);
            if (page == null || page.length == 0) {
                break;
            }
            shares.addAll(Arrays.asList(page));
            if (page.length < SHARES_PAGE_SIZE) {
                break;
            }
        }
        String[] ids = new String[shares.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = shares.get(i).getId();
        }
        BatchOperation batch = new BatchOperation();
        ShareOperations.deleteItemsNotIn(ids, true, batch);
        batch.execute(null);
        // Shared with me lists the shared folders as the children of its own folder row.
        FolderInfo sharedWithMe = CloudItem.createSharedWithMeEntry();
        List<FolderInfo> sharedFolders = new ArrayList<>();
        for (FileMetadata share : shares) {
            FolderInfo folder = "folder".equals(share.getType())
                    ? Api.getInstance().getFoldersBuilder().getFolder(share.getContentId()) : null;
            if (folder != null) {
                folder.setParentId(sharedWithMe.getId());
                folder.setPath(sharedWithMe.getPath() + "/" + folder.getName());
                sharedFolders.add(folder);
            }
        }
        sharedWithMe.setNumChildren(sharedFolders.size());
        FolderInfo[] folders = sharedFolders.toArray(new FolderInfo[0]);
        CloudItemRepository.refreshItems(new FolderInfo[]{sharedWithMe}, false, false, false);
        CloudItemRepository.refreshItems(folders, false, false, false);
        CloudItemRepository.syncItems(folders, sharedWithMe.getId(), false);
        CloudItemStorage.saveRemoteItems(shares.toArray(new FileMetadata[0]));
    }

    /**
     * Asks the server for one page of the files matching the query in the category and stores
     * them as the rows of a global request (category ordinal, query, index of each result), which
     * SearchFragment lists. The first page drops the rows of an earlier search of the same query.
     */
    private static void searchGlobalFiles(Bundle extras) throws Exception {
        SearchRequestBuilder.CategorySearch category =
                SearchRequestBuilder.CategorySearch.valueOf(extras.getString("global_files_category_titles"));
        String query = extras.getString("global_files_query");
        int offset = extras.getInt("offset");
        SearchRequestBuilder.SearchCategoryFilter[] filters = null;
        if (extras.containsKey("global_files_categories_ex")) {
            filters = new SearchRequestBuilder.SearchCategoryFilter[]{new SearchRequestBuilder.SearchCategoryFilter(
                    extras.getString("global_files_categories_ex"), extras.getString("global_files_categories_ex_value"))};
        }
        FileInfo[] found = Api.getInstance().getSearchBuilder().searchFiles(query, category, filters, offset,
                extras.getInt("limit"));

        BatchOperation batch = new BatchOperation();
        Uri searchUri = SyncStateOperations.withSyncAdapterFlag(CloudContract.Files2.getSearchUri(), true);
        String[] request = {String.valueOf(category.ordinal()), query};
        if (offset == 0) {
            batch.addDelete(searchUri, "global_category=? AND global_query=?", request);
        }
        String requestUuid = UUID.randomUUID().toString();
        for (int i = 0; i < found.length; i++) {
            CloudFile file = CloudFile.fromSdkModel(found[i]);
            // A page asked for twice stores its files once.
            batch.addDelete(searchUri, "global_category=? AND global_query=? AND source_id=?",
                    new String[]{request[0], query, file.getSourceId()});
            file.setPendingTag(requestUuid);
            file.setSyncState(category.ordinal());
            file.setSyncToken(query);
            file.setSyncFlags(offset + i);
            FileRecordOperations.insertFileRecord(file, true, batch);
        }
        batch.markChanged(CloudContract.Files2.getSearchCategoryUri(category.ordinal()));
        batch.execute(null);
    }

    /**
     * Inserts new notifications and updates the stored ones, matched by source id. A shared file or
     * folder is described by its first file, which the library's notification bar shows (a shared
     * folder's id is the folder's, which its row in the feed opens); each
     * notification gets its history entry, at the time it was made, by which the feed lists it.
     */
    private static void storeNotifications(NotificationInfo[] notifications) throws Exception {
        if (notifications == null || notifications.length == 0) {
            return;
        }
        BatchOperation batch = new BatchOperation();
        for (NotificationInfo info : notifications) {
            CloudNotification notification = CloudNotification.fromSdkModel(info);
            if (NotificationFilter.accept(notification)) {
                FileInfo[] files = Api.getInstance().getAccountBuilder().getNotificationFiles(info.getId());
                if (files != null && files.length > 0) {
                    notification.setObjectId(files[0].getId());
                    notification.setObjectUrl(files[0].getMimeType());
                    notification.setObjectName(files[0].getName());
                    notification.setObjectOwner(files[0].getOwnerId());
                }
                FolderInfo[] folders = notification.getType() == CloudNotification.NotificationType.TYPE_FOLDER_SHARED
                        ? Api.getInstance().getAccountBuilder().getNotificationFolders(info.getId()) : null;
                if (folders != null && folders.length > 0) {
                    notification.setObjectId(folders[0].getId());
                }
            }
            CloudNotification existing = NotificationProcessor.findNotificationBySource(notification.getSourceId());
            if (existing != null) {
                NotificationOperations.updateNotification(existing.localId, notification, true, batch);
            } else {
                NotificationOperations.insertNotification(notification, true, batch);
            }
            CloudHistory history = OperationRecords.getOperationBySource(notification.getSourceId());
            CloudHistory entry = new CloudHistory(history != null ? history.getId() : 0,
                    CloudContract.OperationTypeValues.TYPE_NOTIFICATION, notification.getSourceId(),
                    notification.getCreated().getTime());
            if (history != null) {
                HistoryOperations.updateHistory(history.getId(), entry, true, batch);
            } else {
                HistoryOperations.insertHistory(entry, true, batch);
            }
        }
        batch.execute(BroadcastTask.FILES);
    }

    /**
     * Sends the notifications that the user accepted (NotificationController marks them with a
     * pending state): the server marks each read, and the files that it shares join My Library.
     */
    private static void sendAcceptedNotifications() throws Exception {
        NotificationsRequestBuilder requests = Api.getInstance().getAccountBuilder();
        for (CloudNotification notification : NotificationProcessor.loadDirtyNotifications()) {
            CloudNotification accepted = CloudNotification.fromSdkModel(
                    requests.acknowledgeNotification(notification.getSourceId()));
            accepted.copyObjectFrom(notification);
            FileInfo[] files = requests.getNotificationFiles(notification.getSourceId());
            CloudFile[] shared = new CloudFile[files != null ? files.length : 0];
            for (int i = 0; i < shared.length; i++) {
                shared[i] = CloudFile.fromSdkModel(files[i]);
            }
            FileProcessor.syncFiles(shared, false, true, true, true);
            for (CloudFile file : shared) {
                OperationRecords.enqueueOperation(file.getSourceId(),
                        CloudContract.OperationTypeValues.TYPE_ADD_TO_LIBRARY_FROM_ACCOUNT, System.currentTimeMillis());
            }
            BatchOperation batch = new BatchOperation();
            NotificationOperations.updateNotification(notification.localId, accepted, true, batch);
            SyncStateOperations.resetState(CloudContract.Notifications.getNotificationUri(notification.localId), batch);
            batch.execute(BroadcastTask.FILES);
        }
    }

    /**
     * Reads the app's root folder (the user's root) from the server, stores it and keeps its id as
     * the account's package data, where My files and the pickers look for it. Returns the id.
     */
    private static String storeAppRoot() throws Exception {
        String rootId = UserUtils.getRootFolderId();
        if (TextUtils.isEmpty(rootId)) {
            return null;
        }
        FolderInfo root = Api.getInstance().getFoldersBuilder().getFolder(rootId);
        if (root == null) {
            return null;
        }
        CloudItemRepository.refreshItems(new FolderInfo[]{root}, false, false, true);
        UserUtils.setPackageData(root.getId());
        return root.getId();
    }

    /** The real id of the user's root folder for its app alias; other ids stay as they are. */
    private static String resolveFolderId(String id) {
        return APP_ROOT_FOLDER_ID.equals(id) ? UserUtils.getRootFolderId() : id;
    }

    /** Reads a cloud folder's subfolders and files from the server and stores them. */
    private static void syncFolder(String folderId, boolean syncDate) throws Exception {
        if (TextUtils.isEmpty(folderId)) {
            return;
        }
        // The contents are stored under a known folder row; an unknown folder is read first.
        if (CloudItemRepository.getItemBySourceId(folderId, false) == null) {
            FolderInfo folder = Api.getInstance().getFoldersBuilder().getFolder(folderId);
            if (folder == null) {
                return;
            }
            CloudItemRepository.refreshItems(new FolderInfo[]{folder}, false, false, true);
        }
        FileSyncUtils.fetchFolders(folderId, syncDate);
        FileSyncUtils.fetchFiles(folderId, syncDate);
    }

    /** Adds the URIs of the folders' contents and subfolders to the set of changed URIs. */
    public static void notifySyncFolders(HashSet<String> sourceIds, HashSet<Uri> uris) {
        for (String sourceId : sourceIds) {
            uris.add(CloudContract.FolderUris.getFolderContentsUri(sourceId));
            uris.add(CloudContract.Folders.getSubfoldersUri(sourceId));
        }
    }

    /** Adds the URIs of the folders' contents to the set of changed URIs. */
    public static void collectContentUris(Set<String> sourceIds, HashSet<Uri> uris) {
        for (String sourceId : sourceIds) {
            uris.add(CloudContract.FolderUris.getFolderContentsUri(sourceId));
        }
    }

    /** Runs a full sync of the adapter's account. */
    public static void runTask(CloudSyncAdapter adapter) {
        syncMyAccount(adapter);
    }

    /** Tells the user that a request needs a connection, when there is none. */
    public static void notifyIfOffline(CloudSyncAdapter adapter) {
        if (!ConnectivityMonitor.isConnected()) {
            ViewUtils.showToast(com.lanvilor.app.R.string.no_connection);
        }
    }

    /** Refreshes the signed-in user and the contents of the root folder. */
    public static void syncMyAccount(CloudSyncAdapter adapter) {
        if (!UserUtils.isLoggedIn()) {
            return;
        }
        try {
            UserInfoUpdater.getInstance().refreshUser(false);
            syncFolder(resolveFolderId(APP_ROOT_FOLDER_ID), true);
        } catch (Exception e) {
            Log.error(TAG, "Sync of the account failed: " + e.getMessage(), e);
        }
    }

    /** Reads one file's data from the server and stores it. */
    public static void fetchEntry(String sourceId) {
        if (TextUtils.isEmpty(sourceId)) {
            return;
        }
        try {
            FileInfo file = Api.getInstance().getFilesBuilder().getFile(sourceId);
            if (file != null) {
                FileProcessor.syncFiles(new CloudFile[]{CloudFile.fromSdkModel(file)}, false, true, true, true);
            }
        } catch (Exception e) {
            Log.error(TAG, "Fetch of " + sourceId + " failed: " + e.getMessage(), e);
        }
    }
}
