/*
 * Wraps one lazily built ApiProvider client and exposes its request builders, login calls and
 * upload queue to the rest of the app. The client gets a client id and secret chosen by package
 * flavour and server type, plus the response handler and exception reporter defined at the end of
 * this class. Files and folders go from FileEntry items through addFilesRecursive, which creates a
 * remote subfolder for each directory and inserts each file into the upload database before waking
 * the upload worker. reset() drops and rebuilds the client, reapplies preferences and properties,
 * then initUploadService stores the auth token and sets the upload limits. The 401 handler reuses
 * refreshAccessToken to renew the token and repeat the failed request.
 */
package com.lanvilor.sdk.wrapper;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apiclient.ApiProvider;

import com.lanvilor.R;
import com.lanvilor.prefs.PropertiesPrefs;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.apis.FoldersRequestBuilder;
import com.lanvilor.sdk.apis.NotificationsRequestBuilder;
import com.lanvilor.sdk.apis.SearchRequestBuilder;
import com.lanvilor.sdk.apis.SettingsRequestBuilder;
import com.lanvilor.sdk.apis.SuggestionsRequestBuilder;
import com.lanvilor.sdk.apis.UserApi;
import com.lanvilor.sdk.apis.UsersApi;
import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.client.HttpRequest;
import com.lanvilor.sdk.client.LoadConnectionType;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.client.callbacks.DefaultHttpResponseHandler;
import com.lanvilor.sdk.client.callbacks.IHttpResponseHandler;
import com.lanvilor.sdk.exceptions.AccessDeniedException;
import com.lanvilor.sdk.exceptions.ItemExistsException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.ApiError;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.upload.UploadDbHelper;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.upload.UploadManager;
import com.lanvilor.sdk.upload.UploadService;
import com.lanvilor.sdk.upload.UploadSettings;
import com.lanvilor.sdk.wrapper.utils.AccountAuthenticator;
import com.lanvilor.sdk.wrapper.utils.FileUtils;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.RequestBody;
import okhttp3.Response;

import handler.ExceptionHandler;

import holder.Holder;

import app.net2.Md5Utils;
import app.net2.Options;

import access.ApiFactory;
import access.ErrorHandler;
import access.ErrorHandlers;
import access.ErrorRunnable;

public class Api {
    /**
     * Null until the first getClient call and again right after reset clears it; volatile lets the
     * unlocked first check in getClient see a fully built client published by another thread.
     */
    private volatile ApiProvider client;

    private volatile Holder accountHolder;
    private volatile Holder configHolder;

    /**
     * Double-checked creation under the monitor of this Api, the same monitor getClient and reset
     * use, so holder creation never interleaves with a reset.
     */
    private Holder getConfigHolder() {
        if (configHolder == null) {
            synchronized (this) {
                if (configHolder == null) {
                    configHolder = new Holder();
                }
            }
        }
        return configHolder;
    }

    private Holder getAccountHolder() {
        if (accountHolder == null) {
            synchronized (this) {
                if (accountHolder == null) {
                    accountHolder = new Holder();
                }
            }
        }
        return accountHolder;
    }

    /**
     * Получить клиент для работы
     *
     * @return instance of ApiProvider
     */
    private ApiProvider getClient() {
        // createClient runs at most once between resets; the lock is reentrant, so reset can call
        // this while already holding the monitor.
        if (client == null) {
            synchronized (this) {
                if (client == null) {
                    client = createClient();
                }
            }
        }
        return client;
    }

    /**
     * Static synchronized, so concurrent callers line up on the class lock; which instance comes
     * back is decided by ApiFactory for the application context.
     */
    public static synchronized Api getInstance() {
        return ApiFactory.getApi(PackageUtils.getAppContext());
    }

    /**
     * The FileEntry parentId is stored as the media file id, not as a folder id, and no folder id
     * is set here; File.length gives 0 for a path that does not exist.
     */
    public static UploadInfo toUploadInfo(FileEntry file, Api.UploadType uploadType) {
        UploadInfo uploadInfo = new UploadInfo();
        uploadInfo.setUploadType(uploadType.name());
        uploadInfo.setLocalFileName(file.file.getAbsolutePath());
        uploadInfo.setName(file.file.getName());
        uploadInfo.setSize(file.file.length());
        uploadInfo.setMediaFileId(file.parentId);
        return uploadInfo;
    }

    /**
     * Sized to the input up front; the result keeps the collection's iteration order, one
     * UploadInfo per entry.
     */
    public static ArrayList<UploadInfo> toUploadInfos(Collection<FileEntry> files, Api.UploadType uploadType) {
        ArrayList<UploadInfo> uploadInfos = new ArrayList<>(files.size());
        for (FileEntry file : files) {
            uploadInfos.add(toUploadInfo(file, uploadType));
        }
        return uploadInfos;
    }

    /**
     * Writes the given info back through updateUpload and then wakes the worker; the cast means
     * the upload provider must be an UploadDbHelper or a ClassCastException is thrown.
     */
    public static void startUpload(Api api, UploadInfo info) {
        UploadService uploadService = api.getClient().getUploadManager().getService();
        ((UploadDbHelper) uploadService.getUploadProvider()).updateUpload(info);
        uploadService.startWorker(true);
    }

    /**
     * Runs on the calling thread, and directories make addFilesRecursive call createFolder, which
     * waits for the server; the list-changed broadcast goes out only after every entry has been
     * handled.
     */
    public static void addFileUpload(Api api, FileEntry file, String folderId, UploadType uploadType, Intent intent) {
        ArrayList<FileEntry> files = new ArrayList<>(1);
        files.add(file);
        api.addFilesRecursive(files, folderId, uploadType, intent);
        PackageUtils.sendLocalBroadcast("upload.list_changed");
    }

    /**
     * Reads the field directly instead of calling getClient, so it never builds a client; with no
     * client yet it does nothing, and createClient applies the same verbose flag itself.
     */
    public static void applyVersionProperty(Api api) {
        ApiProvider client = api.client;
        if (client != null) {
            client.getOptions().setVerbose(PackageUtils.getAppProperties().getPublicAuthEnabled().get());
        }
    }

    public static void addFilesUpload(Api api, Collection<FileEntry> files, String folderId, UploadType uploadType, Intent intent) {
        api.addFilesRecursive(files, folderId, uploadType, intent);
        PackageUtils.sendLocalBroadcast("upload.list_changed");
    }

    /**
     * Cancels the old entry by local id and inserts a fresh one with the same file, folder, name,
     * type, media id and intent, so it gets a new local id and restarts progress at 1 for camera
     * uploads and 0 otherwise. UploadType.valueOf throws IllegalArgumentException for an unknown
     * stored type, unlike fromString, which falls back to SIMPLE_UPLOAD.
     */
    public static void restartUpload(Api api, UploadInfo info) {
        api.removeUpload(info.getLocalId());
        api.addUpload(info.getLocalFileName(), info.getSize(), info.getFolderId(), info.getName(),
                UploadType.valueOf(info.getUploadType()), info.getMediaFileId(), info.getIntent());
        PackageUtils.sendLocalBroadcast("upload.list_changed");
    }

    /**
     * Makes sure the client holds an auth token for the default account, then binds the upload
     * service and writes concurrency and segment limits before restarting any unfinished uploads.
     */
    private void initUploadService(final ApiCallback callback) {
        // remember default account Auth token
        try {
            Objects.requireNonNull(getAccountHolder());
            Account account = AccountAuthenticator.getDefaultAccount();
            String authToken;
            if (account != null) {
                authToken = AccountAuthenticator.peekAuthToken2(account);
            } else {
                authToken = null;
            }
            // No cached token for the default account, or no account at all: try to renew it from
            // the stored access token and peek again, which may still give null.
            if (TextUtils.isEmpty(authToken)) {
                refreshAccessToken();
                Account refreshed = AccountAuthenticator.getDefaultAccount();
                authToken = refreshed != null ? AccountAuthenticator.peekAuthToken2(refreshed) : null;
            }
            // Looked up again after the possible refresh; the token, even a null one, is stored
            // under the current default account's name, and nothing is stored when no account
            // exists.
            account = AccountAuthenticator.getDefaultAccount();
            if (account != null) {
                storeToken(account.name, authToken);
            }
        } catch (Exception e) {
            // Any failure while reading or storing the token ends in a refresh attempt, which
            // clears the session and stored access token if that fails too.
            Log.warn("Api", "Cannot get auth token from accountHolder: " + e.getMessage());
            refreshAccessToken();
        }

        // Waits up to 60000 ms for the upload service to bind; on timeout the method returns and
        // no limits are written and no worker is started.
        if (!getUploadManager().isConnected()) {
            getUploadManager().rebind();
            if (!getUploadManager().waitForService(60000L)) {
                return;
            }
        }

        // Limits scale with CPU count, for example 4 cores give activeMaxAll = 4 * 2 + 1 = 9 and
        // activeMaxDefault = 4; each write locks the shared settings object so other code locking
        // on it reads consistent values.
        UploadSettings settings = UploadService.getInstance().getUploadManager();
        int cCores = Runtime.getRuntime().availableProcessors();
        int activeMaxAll = cCores * 2 + 1;
        synchronized (settings) {
            settings.activeMaxAll = activeMaxAll;
        }
        synchronized (settings) {
            settings.activeMaxDefault = cCores;
        }

        // Share uploads are held to one active transfer; a TypeLimit bound to this settings object
        // is created and registered when the type has none yet.
        String type = UploadType.SHARE_UPLOAD.name();
        synchronized (settings) {
            UploadSettings.TypeLimit typeSettings = settings.typeLimits.get(type);
            if (typeSettings != null) {
                typeSettings.setMaxActive(1);
            } else {
                UploadSettings.TypeLimit newTypeSettings = settings.new TypeLimit();
                newTypeSettings.setMaxActive(1);
                settings.typeLimits.put(type, newTypeSettings);
            }
        }
        synchronized (settings) {
            // 32 * 1024 * 1024 = 33554432 bytes is the largest segment size.
            settings.segmentSizeMax = 32 * 1024 * 1024;
        }

        // Registers every upload type with a display label: camera uploads get their own label,
        // and each of the other four shares the "other" label.
        UploadSettings uploadSettings = UploadService.getInstance().getUploadManager();
        if (uploadSettings != null) {
            Context context = PackageUtils.getAppContext();
            uploadSettings.ensureType(UploadType.CAMERA_UPLOAD.name(), context.getString(R.string.upload_type_camera));
            uploadSettings.ensureType(UploadType.SIMPLE_UPLOAD.name(), context.getString(R.string.upload_type_other));
            uploadSettings.ensureType(type, context.getString(R.string.upload_type_other));
            uploadSettings.ensureType(UploadType.INVITE_UPLOAD.name(), context.getString(R.string.upload_type_other));
            uploadSettings.ensureType(UploadType.EXTERNAL_ADD_TO_ACCOUNT.name(), context.getString(R.string.upload_type_other));
        }

        // Saved only after all limits and types are set; the worker is started only if some upload
        // is in an incomplete status and the service is still bound.
        settings.persist();
        boolean hasActiveTasks = uploadManager().countUploads(UploadInfo.INCOMPLETE_STATUSES, null) > 0;
        if (hasActiveTasks) {
            UploadManager uploadManager = getUploadManager();
            if (uploadManager.isConnected()) {
                uploadManager.getService().startWorker(true);
            }
        }
    }

    /**
     * Like each builder getter below, this goes through getClient, so the first call builds the
     * client.
     */
    public SearchRequestBuilder getSearchBuilder() {
        return getClient().getSearchBuilder();
    }

    public SettingsRequestBuilder getAccountsBuilder() {
        return getClient().getSettingsBuilder();
    }

    public UserApi getShareBuilder() {
        return getClient().getUserApi();
    }

    public UsersApi getLinksBuilder() {
        return getClient().getUsersApi();
    }

    public NotificationsRequestBuilder getAccountBuilder() {
        return getClient().getNotificationsBuilder();
    }

    public FilesRequestBuilder getFilesBuilder() {
        return getClient().getFilesBuilder();
    }

    public FoldersRequestBuilder getFoldersBuilder() {
        return getClient().getFoldersBuilder();
    }

    public SuggestionsRequestBuilder getUserBuilder() {
        return getClient().getSuggestionsBuilder();
    }

    /**
     * An empty string and null both end up as a null client id.
     */
    public void setClientId(String clientId) {
        Log.debug("ClientID", String.format("Update clientId: %s", clientId));
        if (!TextUtils.isEmpty(clientId)) {
            getClient().setClientId(clientId);
        } else {
            getClient().setClientId(null);
        }
    }

    /**
     * Cancels by local database id and tells list listeners the queue changed.
     */
    public void removeUpload(long uploadId) {
        uploadManager().cancelUpload(uploadId);
        PackageUtils.sendLocalBroadcast("upload.list_changed");
    }

    /**
     * Resuming is requested by a broadcast sent from the upload service, so it happens when that
     * broadcast is received, not before this method returns.
     */
    public void resumeUpload(long uploadId) {
        UploadManager uploadManager = uploadManager();
        Intent intent = new Intent("uploads.change");
        intent.putExtra("action.type", "action.resume");
        intent.putExtra("upload.id", uploadId);
        uploadManager.getService().sendBroadcast(intent);
    }

    /**
     * Looks the upload up by its server-side id; with no matching row nothing is cancelled and no
     * broadcast is sent.
     */
    public void cancelUpload(String mediaItemId) {
        UploadInfo info = ((UploadDbHelper) uploadManager().getService().getUploadProvider())
                .getUploadByUploadId(mediaItemId);
        if (info != null) {
            uploadManager().cancelUpload(info.getLocalId());
            PackageUtils.sendLocalBroadcast("upload.list_changed");
        }
    }

    /**
     * Retries with FileUtils.getNextDuplicateName each time the name is taken, with no cap on
     * attempts; the loop ends on success or on any other error, which is logged and gives null.
     */
    @Nullable
    public FolderInfo createFolder(@NonNull String parentId, @NonNull String folderName) {
        boolean done = false;
        FolderInfo result = null;
        do {
            try {
                result = getClient().getFoldersBuilder().createFolder(parentId, folderName, null);
                done = true;
            } catch (ItemExistsException ignored) {
                // A folder with this name already exists, so try the next free name.
                folderName = FileUtils.getNextDuplicateName(folderName);
            } catch (Throwable t) {
                Log.error("Api", t.getMessage(), t);
                return null;
            }
        } while (!done);
        return result;
    }

    /**
     * Cancels every upload of the given type through a broadcast, handled like resumeUpload's.
     */
    public void cancelUploads(UploadType uploadType) {
        UploadManager uploadManager = uploadManager();
        String typeName = uploadType.name();
        Intent intent = new Intent("uploads.change");
        intent.putExtra("action.type", "action.cancel");
        intent.putExtra("upload.type", typeName);
        uploadManager.getService().sendBroadcast(intent);
    }

    /**
     * Sends a raw request through the client's executor; authRequired is passed through unchanged.
     */
    public Response executeRequest(RequestExecutor.Method method, Uri url, RequestBody data, Map<String, String> headers,
                             boolean authRequired) throws IOException {
        return getClient().getExecutor().sendRequest(method, url, data, headers, authRequired);
    }

    /**
     * Resets the upload manager only when its service is bound; the client object itself is kept
     * and is rebuilt only by reset.
     */
    public void logout() {
        if (getUploadManager().isConnected()) {
            getUploadManager().reset();
        }
        getClient().clearSession();
        getClient().getOptions().setDebug(false);
        getClient().setClientId(null);
    }

    public void storeToken(String login, String authToken) {
        getClient().storeToken(login, authToken);
    }

    /**
     * The result is stored with the service access token as the login key, since no user name is
     * known at this point.
     */
    public String loginFacebook(String accessToken) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException {
        String result = getClient().getAuthApi().loginWithServiceToken(
                "Facebook",
                accessToken,
                null);
        getClient().storeToken(accessToken, result);
        return result;
    }

    /**
     * Same flow as loginFacebook but passes "JWT" as the third argument; the token is again stored
     * under the access token.
     */
    public String loginGoogle(String accessToken) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException {
        String result = getClient().getAuthApi().loginWithServiceToken(
                "Google",
                accessToken,
                "JWT");
        getClient().storeToken(accessToken, result);
        return result;
    }

    /**
     * Stores the returned token under the user name used to log in.
     */
    public String loginWithPassword(String username, String password)
        throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException {
        String token = getClient().getAuthApi().loginWithCredentials(username, password);
        getClient().storeToken(username, token);
        return token;
    }

    /**
     * Returns a new mutable list, or an empty one when the upload service is not bound; a null
     * type is passed on as a null type name, and Integer.MAX_VALUE is the row limit.
     */
    public List<UploadInfo> getUploads(EnumSet<UploadInfo.UploadStatus> uploadStatuses, UploadType type) {
        if (uploadManager().isConnected()) {
            UploadManager uploadManager = uploadManager();
            String typeName = type == null ? null : type.name();
            UploadInfo[] list = ((UploadDbHelper) uploadManager.getService().getUploadProvider())
                    .queryUploads(uploadStatuses, typeName, Integer.MAX_VALUE);
            List<UploadInfo> infos = new ArrayList<>(Arrays.asList(list));
            return infos;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Private twin of getUploadManager; both build the client if needed.
     */
    private UploadManager uploadManager() {
        return getClient().getUploadManager();
    }

    public UploadManager getUploadManager() {
        return getClient().getUploadManager();
    }

    /**
     * Sets the client's resumable option; calling it builds the client if none exists.
     */
    public void setCompression(boolean enable) {
        getClient().getOptions().setResumable(enable);
    }

    /**
     * Builds the client first because every later step writes to its options.
     */
    public void applyConfig() {
        // first of all, we need create provider
        ApiProvider client = getClient();

        Objects.requireNonNull(getConfigHolder());

        // the SSL preference is read but not applied
        PackageUtils.getDefaultSharedPreferences().getBoolean("use_ssl", true);
        Objects.requireNonNull(client.getOptions());

        // gzip stays on unless the preference is explicitly false.
        boolean isGZipEnabled = PackageUtils.getDefaultSharedPreferences()
                .getBoolean("use_gzip", true);

        client.getOptions().setEnabled(isGZipEnabled);

        Options.setGlobalDomain(Config.getAppTitle());

        // When ACTION_CONFIG_LOADED arrives, the verbose flag is reapplied to whatever client
        // exists at that moment.
        PackageUtils.runOnReceived(this, "ACTION_CONFIG_LOADED", () -> applyVersionProperty(this));
    }

    /**
     * Inserts a new row for the file and then wakes the worker and broadcasts the new status, so
     * listeners see the entry only after it is in the database.
     */
    protected void addUpload(String filePath, long fileSize, String folderId, String fileName, UploadType uploadType, long mediaFileId, Intent intent) {
        UploadInfo info = new UploadInfo();
        info.setLocalFileName(filePath);
        info.setFolderId(folderId);
        info.setName(fileName);
        info.setSize(fileSize);
        info.setUploadType(uploadType.name());
        info.setMediaFileId(mediaFileId);
        // Camera uploads start with progress 1 instead of 0.
        info.setProgress(uploadType == UploadType.CAMERA_UPLOAD ? 1L : 0L);
        info.setIntent(intent);

        UploadService uploadService = uploadManager().getService();
        UploadDbHelper uploadDbHelper = (UploadDbHelper) uploadService.getUploadProvider();
        long localId = uploadDbHelper.insertUpload(info);
        android.util.Log.d(UploadManager.class.getName(), "load: " + String.valueOf(localId));
        uploadService.startWorker(true);
        uploadService.broadcastStatus(info);

    }

    /**
     * Depth-first: files are queued straight away with the entry's parentId as media id, and each
     * directory becomes a remote subfolder whose children are queued into it with parentId 0.
     */
    private void addFilesRecursive(Collection<FileEntry> files, String folderId, UploadType uploadType, Intent intent) {
        for (FileEntry fe : files) {
            if (fe == null) {
                continue;
            }
            File f = fe.file;
            if (f.isFile()) {
                addUpload(f.getAbsolutePath(), f.length(), folderId, f.getName(), uploadType, fe.parentId, intent);
            } else {
                // listFiles gives null when the path is not a readable directory, which includes a
                // path that does not exist, since isFile was false; such entries are logged and
                // skipped.
                File[] childFiles = f.listFiles();

                if (childFiles == null) {
                    Log.error("Api", "Child files is null for file " + f.getName());
                    continue;
                }

                ArrayList<FileEntry> childEntries = new ArrayList<>(childFiles.length);
                for (File childFile : childFiles) {
                    childEntries.add(new FileEntry(0L, childFile));
                }

                // A failed folder creation ends the whole call, so later siblings are dropped too:
                // for [a.txt, dir, b.txt] where dir fails, a.txt is queued and b.txt is not.
                FolderInfo subfolder = createFolder(folderId, f.getName());
                if (subfolder == null) {
                    return;
                }
                String subfolderId = subfolder.getId();
                addFilesRecursive(childEntries, subfolderId, uploadType, intent);
            }
        }
    }

    /**
     * Same work as addFilesUpload on a non-UI thread, so folder creation does not block the
     * caller; the broadcast follows once all entries are handled.
     */
    public void addFilesUploadAsync(final Collection<FileEntry> files, final String folderId, final UploadType uploadType, final Intent intent) {
        PackageUtils.runInNotUIThread(new Runnable() {
            @Override
            public void run() {
                addFilesUpload(Api.this, files, folderId, uploadType, intent);
            }
        });
    }

    /**
     * Builds the client if needed and sets its connection type.
     */
    public void setConnectionType(LoadConnectionType type) {
        getClient().getOptions().setConnectionType(type);
    }

    /**
     * Executor timeout comes from the keep-alive property; the debug option is on only for the
     * is4Sync flavour when the referral property is set, and that flag is what gets logged.
     */
    public void applyProperties() {
        PropertiesPrefs properties = PackageUtils.getAppProperties();
        getClient().getExecutor().setTimeout(properties.getKeepAliveTimeout().get());
        getClient().getOptions().setDebug(PackageUtils.is4Sync() && properties.getReferralEnabled().get());
        Log.debug("ClientID", String.format("Use clientId: %s", String.valueOf(getClient().getOptions().isDebug())));
    }

    /**
     * Exchanges the stored access token for a new auth token on the default account; if no access
     * token exists or the exchange throws, the session is cleared and the stored access token is
     * reset to null.
     */
    private void refreshAccessToken() {
        try {
            Objects.requireNonNull(getAccountHolder());
            Account account = AccountAuthenticator.getDefaultAccount();
            String accessToken = null;
            if (account != null) {
                accessToken = AccountAuthenticator.getAccountManager()
                        .peekAuthToken(account, "accesstokentype");
            }
            if (TextUtils.isEmpty(accessToken)) {
                getClient().clearSession();
                Objects.requireNonNull(getAccountHolder());
                account = AccountAuthenticator.getDefaultAccount();
                if (account != null) {
                    AccountAuthenticator.setAccessToken(account, null);
                }
                return;
            }

            // The exchange is itself a request through this client; its result is written to
            // whichever account is the default afterwards.
            String authToken = getClient().getAuthApi().loginWithServiceToken("AccessToken", accessToken, null);
            Objects.requireNonNull(getAccountHolder());
            account = AccountAuthenticator.getDefaultAccount();
            if (account != null) {
                AccountAuthenticator.updateAuthToken(account, authToken);
            }
        } catch (Exception e) {
            Log.warn(Api.class.getSimpleName(), "Cannot use access token: " + e.getMessage());
            getClient().clearSession();
            Objects.requireNonNull(getAccountHolder());
            Account account = AccountAuthenticator.getDefaultAccount();
            if (account != null) {
                AccountAuthenticator.setAccessToken(account, null);
            }
        }
    }

    /**
     * Picks a client id and secret from three known package flavours and the configured server
     * type, where TEST and DEV have their own values and every other type uses the default one. An
     * unknown flavour, or a paid build of the is4Sync or is4sharedReader flavour, throws
     * IllegalStateException, so no client is built.
     */
    private ApiProvider createClient() {
        String clientId;

        Objects.requireNonNull(getConfigHolder());
        if (PackageUtils.is4shared()) {
            byte[] clientIdBytes;
            byte[] clientIdDev;
            byte[] clientIdTest;
            if (PackageUtils.isFreeVersion()) {
                clientIdBytes = new byte[16];
                clientIdDev = new byte[16];
                clientIdTest = new byte[16];
            } else {
                clientIdBytes = new byte[16];
                clientIdDev = new byte[16];
                clientIdTest = new byte[16];
            }
            switch (Config.getServerType()) {
                case TEST:
                    clientId = Md5Utils.toHexString(clientIdTest);
                    break;
                case DEV:
                    clientId = Md5Utils.toHexString(clientIdDev);
                    break;
                default:
                    clientId = Md5Utils.toHexString(clientIdBytes);
                    break;
            }
        } else if (PackageUtils.is4Sync()) {
            if (!PackageUtils.isFreeVersion()) {
                throw new IllegalStateException("app is not free - add keys for paid app");
            }
            byte[] clientIdBytes = new byte[16];
            byte[] clientIdDev = new byte[16];
            byte[] clientIdTest = new byte[16];
            switch (Config.getServerType()) {
                case TEST:
                    clientId = Md5Utils.toHexString(clientIdTest);
                    break;
                case DEV:
                    clientId = Md5Utils.toHexString(clientIdDev);
                    break;
                default:
                    clientId = Md5Utils.toHexString(clientIdBytes);
                    break;
            }
        } else if (PackageUtils.is4sharedReader()) {
            if (!PackageUtils.isFreeVersion()) {
                throw new IllegalStateException("app is not free - add keys for paid app");
            }
            byte[] clientIdBytes = new byte[16];
            byte[] clientIdDev = new byte[16];
            byte[] clientIdTest = new byte[16];
            switch (Config.getServerType()) {
                case TEST:
                    clientId = Md5Utils.toHexString(clientIdTest);
                    break;
                case DEV:
                    clientId = Md5Utils.toHexString(clientIdDev);
                    break;
                default:
                    clientId = Md5Utils.toHexString(clientIdBytes);
                    break;
            }
        } else {
            throw new IllegalStateException("unknown package name");
        }

        // Secrets are chosen by the same flavour and server-type rules as the client id above.
        String clientSecret;

        if (PackageUtils.is4shared()) {
            byte[] clientSecretBytes;
            byte[] clientSecretDev;
            byte[] clientSecretTest;
            if (PackageUtils.isFreeVersion()) {
                clientSecretBytes = new byte[20];
                clientSecretDev = new byte[20];
                clientSecretTest = new byte[20];
            } else {
                clientSecretBytes = new byte[20];
                clientSecretDev = new byte[20];
                clientSecretTest = new byte[20];
            }
            switch (Config.getServerType()) {
                case TEST:
                    clientSecret = Md5Utils.toHexString(clientSecretTest);
                    break;
                case DEV:
                    clientSecret = Md5Utils.toHexString(clientSecretDev);
                    break;
                default:
                    clientSecret = Md5Utils.toHexString(clientSecretBytes);
                    break;
            }
        } else if (PackageUtils.is4Sync()) {
            if (!PackageUtils.isFreeVersion()) {
                throw new IllegalStateException("app is not free - add keys for paid app");
            }
            byte[] clientSecretBytes = new byte[20];
            byte[] clientSecretDev = new byte[20];
            byte[] clientSecretTest = new byte[20];
            switch (Config.getServerType()) {
                case TEST:
                    clientSecret = Md5Utils.toHexString(clientSecretTest);
                    break;
                case DEV:
                    clientSecret = Md5Utils.toHexString(clientSecretDev);
                    break;
                default:
                    clientSecret = Md5Utils.toHexString(clientSecretBytes);
                    break;
            }
        } else if (PackageUtils.is4sharedReader()) {
            if (!PackageUtils.isFreeVersion()) {
                throw new IllegalStateException("app is not free - add keys for paid app");
            }
            byte[] clientSecretBytes = new byte[20];
            byte[] clientSecretDev = new byte[20];
            byte[] clientSecretTest = new byte[20];
            switch (Config.getServerType()) {
                case TEST:
                    clientSecret = Md5Utils.toHexString(clientSecretTest);
                    break;
                case DEV:
                    clientSecret = Md5Utils.toHexString(clientSecretDev);
                    break;
                default:
                    clientSecret = Md5Utils.toHexString(clientSecretBytes);
                    break;
            }
        } else {
            throw new IllegalStateException("unknown package name");
        }
        // The response handler and exception reporter are installed before the client is returned,
        // so every request it makes uses them.
        ApiProvider result = ApiProvider.create(PackageUtils.getAppContext(), clientId, clientSecret);
        result.setResponseHandler(new ResponseErrorHandler());
        result.setExceptionHandler(new ExceptionReporter());

        result.getOptions().setUserAgent(PackageUtils.getVersionNumber());
        Boolean authEnabled = PackageUtils.getAppProperties().getPublicAuthEnabled().get();
        result.getOptions().setVerbose(authEnabled);
        ConnectionHelper.checkConnection();

        return result;
    }

    /**
     * Drops the client and rebuilds it while holding the monitor, so another thread that finds the
     * field null waits here until the rebuild and setup finish. initUploadService also runs under
     * this lock, so its wait of up to 60 seconds for the upload service keeps the monitor held the
     * whole time.
     */
    public void reset() {
        synchronized (Api.this) {
            if (client != null) {
                client = null; // recreate on next call
            }

            // These steps repeat applyConfig on the new client but do not register the
            // ACTION_CONFIG_LOADED callback.
            Holder configHolder = getConfigHolder();
            getClient();
            Objects.requireNonNull(configHolder);

            // the SSL preference is read but not applied
            PackageUtils.getDefaultSharedPreferences().getBoolean("use_ssl", true);
            Objects.requireNonNull(getClient().getOptions());

            boolean isGZipEnabled = PackageUtils.getDefaultSharedPreferences()
                    .getBoolean("use_gzip", true);
            getClient().getOptions().setEnabled(isGZipEnabled);

            Options.setGlobalDomain(Config.getAppTitle());

            getAccountHolder();

            applyProperties();

            Objects.requireNonNull(getConfigHolder());
            // The download connection type from Config replaces any value set earlier through
            // setConnectionType.
            LoadConnectionType connectionType = Config.getDownloadConnectionType();
            getClient().getOptions().setConnectionType(connectionType);

            initUploadService(null);
            ConnectionHelper.resetMonitor();
        }
    }

    /**
     * A local file to upload plus a numeric parent id, which Api reads directly even though it is
     * private and which ends up as the upload's media file id.
     */
    public static class FileEntry implements Serializable {
        private final long parentId;
        public final File file;

        public FileEntry(long parentId, File file) {
            this.parentId = parentId;
            this.file = file;
        }

        /**
         * The path is wrapped in a File as given, without checking that it exists.
         */
        public FileEntry(long parentId, String filePath) {
            File file = new File(filePath);
            this.parentId = parentId;
            this.file = file;
        }
    }

    public interface ApiCallback {

    }

    /**
     * Enum names are stored in UploadInfo as strings and used as keys in the upload type limits.
     */
    public enum UploadType {
        SIMPLE_UPLOAD, CAMERA_UPLOAD, SHARE_UPLOAD, INVITE_UPLOAD, EXTERNAL_ADD_TO_ACCOUNT;

        /**
         * Null or unknown names map to SIMPLE_UPLOAD; TextUtils.equals accepts null on either
         * side.
         */
        public static UploadType fromString(String type) {
            for (UploadType uploadType : UploadType.values()) {
                if (TextUtils.equals(uploadType.name(), type)) {
                    return uploadType;
                }
            }
            return SIMPLE_UPLOAD;
        }

        /**
         * Invite uploads count as share uploads here as well.
         */
        public boolean isShareUpload() { return this == SHARE_UPLOAD || this == INVITE_UPLOAD; }
    }

    /**
     * Special-cases two HTTP statuses and passes every other response to
     * DefaultHttpResponseHandler. A 401 whose API error has additional code 300 triggers a token
     * refresh and a repeat of the request while the request allows an auth retry. A 403
     * AccessDenied on a request tagged with a root id may be repeated if the error handler deals
     * with it; otherwise it is reported on the UI thread and thrown.
     */
    private class ResponseErrorHandler extends DefaultHttpResponseHandler {

        @NonNull
        @Override
        public IHttpResponseHandler.Action handle(@NonNull Response response,
                                                  @NonNull HttpRequest request,
                                                  int suggestedRetryCount) {

            switch (response.code()) {
                case 401: {
                    RestStatusCodeException exception = toException(response);
                    if (exception != null && exception.getSdk4Error() != null
                            && exception.getSdk4Error().getAdditionalCode() == 300) {
                        // Refresh failures are only logged; control then falls to the default
                        // handling below.
                        try {
                            refreshAccessToken();
                            Account account = AccountAuthenticator.getDefaultAccount();
                            if (account != null) {
                                Objects.requireNonNull(getAccountHolder());
                                Account currentAccount = AccountAuthenticator.getDefaultAccount();
                                String authToken = currentAccount != null
                                        ? AccountAuthenticator.peekAuthToken2(currentAccount) : null;
                                storeToken(account.name, authToken);
                            }
                            // Repeats only when consumeAuthRetry returns true, so a request whose
                            // retry is used up gets the default 401 handling instead of another
                            // repeat.
                            if (request.consumeAuthRetry()) {
                                return IHttpResponseHandler.Action.REPEAT;
                            }
                        } catch (Exception e) {
                            Log.error("Api", e.getMessage(), e);
                        }
                    }
                }
                // Ends the 401 case so it never runs into the 403 handling.
                break;
                case 403: {
                    RestStatusCodeException exception = toException(response);
                    if (exception instanceof AccessDeniedException) {
                        String rootId = request.getTag();
                        // Without a root id tag the AccessDenied error is thrown without the UI
                        // error runnable.
                        if (!TextUtils.isEmpty(rootId)) {
                            ErrorHandler errorHandler = ErrorHandlers.getHandler(PackageUtils.getAppContext());
                            // A response with a non-empty Password-Protection header is never
                            // repeated here, whatever the error handler would do.
                            if (TextUtils.isEmpty(response.headers().get("Password-Protection"))
                                    && errorHandler.handleAccessDenied(request, rootId)) {
                                return IHttpResponseHandler.Action.REPEAT;
                            }
                            PackageUtils.runInUIThread(new ErrorRunnable(exception));
                        }
                        return IHttpResponseHandler.Action.THROW_EXCEPTION;
                    }
                }
                break;
            }

            return super.handle(response, request, suggestedRetryCount);
        }
    }

    /**
     * Logs every exception, then sends an error event to Google Analytics. A
     * RestStatusCodeException without an ApiError is only logged, and one with a 3xx status is
     * only logged too, for example 304 / 100 = 3 is skipped while 404 / 100 = 4 is tracked.
     */
    private class ExceptionReporter implements ExceptionHandler {

        @Override
        public void handle(@NonNull Exception e) {
            Log.error("ApiExceptionHandler", e.getMessage(), e);

            if (e instanceof RestStatusCodeException) {
                final RestStatusCodeException castedException = (RestStatusCodeException) e;
                final ApiError error = castedException.getSdk4Error();

                if (error != null) {
                    // do not spam for redirections
                    if (error.getStatusCode() / 100 == 3) {
                        return;
                    }

                    final String category = "RestStatusCodeException";
                    // The action reads as the reason phrase followed by the API error code in
                    // brackets, and the full stack trace is the label.
                    final String action = String.format("%s [%s]",
                            castedException.getReasonPhrase(),
                            error.getCode());
                    final String label = android.util.Log.getStackTraceString(castedException);
                    GoogleAnalyticsUtils.getInstance().trackError(category, action, label);
                }
            } else {
                final String category = e.getClass().getName();
                final String description = e.getMessage();
                final String label = android.util.Log.getStackTraceString(e);
                GoogleAnalyticsUtils.getInstance().trackError(category, description, label);
            }
        }
    }
}
