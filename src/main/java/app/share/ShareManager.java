/*
 * Singleton that drives sharing of one item, whose ContentsCursor snapshot is stored by show. An
 * item can be shared as a link to an app, as a link offered to a device over UDP, or by inviting
 * e-mail addresses. show opens the bottom sheet and registers ShareReceiver for
 * "download_complete" and "SEARCH_USER_EVENT", and it is unregistered again before a share goes
 * out. An invite for an item not yet uploaded is parked in pendingInvites under its cache key
 * while the upload starts, and handleShareRequest later resumes it when the UploadEvent arrives.
 * Invites run in the background: first access is granted through Api, then analytics are recorded,
 * then the recipients are saved locally. Most methods dereference cursor, so show must run first.
 */
package app.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.tasks.ActionRunnable;

import text.MessageBuilder;
import com.lanvilor.app.R;
import com.lanvilor.cache.CacheUtils;
import com.lanvilor.cache.FileCache;
import com.lanvilor.client.CloudItem;
import com.lanvilor.client.CloudUser;
import com.lanvilor.client.SourceItem;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.core.ShareFolderPrefs;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.InviteProcessor;
import com.lanvilor.platform.UserQueries;
import com.lanvilor.platform.UserStorage;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.CloudProvider;
import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.share.view.ShareFileLayout;
import com.lanvilor.utils.IntentUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.MediaStoreUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.StringUtils;
import com.lanvilor.utils.ViewUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.net2.Options;
import devices.FoundDevice;
import app.udp.model.ConfirmationInfo;
import app.udp.model.UdpMessage;
import com.lanvilor.share.udp.model.Command;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import events.UploadEvent;
import text.TextFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShareManager {

    public static final int NO_FLAGS = 0;

    /**
     * Created lazily inside the synchronized getInstance, so every caller shares one instance.
     */
    private static ShareManager instance;

    /**
     * Null until show stores the snapshot. Only handleShareRequest and the download branch of the
     * receiver check it for null.
     */
    ContentsCursor cursor;

    private ShareReceiver receiver;
    /**
     * The app chosen for an app share. shareLink and the receiver read it only when useAppShare is
     * true.
     */
    ShareTarget targetApp;
    /**
     * The device chosen for a device share. It is read when useAppShare is false.
     */
    FoundDevice shareCallback;
    /**
     * Starts true. It selects between the app path and the device path in shareLink and in the
     * receiver.
     */
    boolean useAppShare;

    /**
     * Maps a cache key to the invite waiting on that upload. Every access locks the map itself.
     */
    private HashMap<String, PendingInvite> pendingInvites = new HashMap<>();

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    private ShareManager() {
        useAppShare = true;
        cursor = null;
        // One receiver instance is kept, so it can be unregistered and registered again across
        // dialogs.
        receiver = new ShareReceiver();
    }

    /**
     * A pending invite for the event's cache key takes priority over a link share. The link path
     * runs only once show has set cursor.
     */
    public void handleShareRequest(UploadEvent event) {
        final PendingInvite pendingInvite;
        synchronized (pendingInvites) {
            pendingInvite = pendingInvites.get(event.cacheKey);
        }
        if (pendingInvite != null) {
            // A parked invite with null users is ignored, and no link is shared either.
            if (pendingInvite.users != null) {
                inviteInBackground(event.sourceId, event.cacheKey, pendingInvite.users, pendingInvite.fromRecent);
            }
        } else if (cursor != null) {
            final String directLinkUrl = event.directLink;
            String link = directLinkUrl;
            if (TextUtils.isEmpty(directLinkUrl)) {
                link = String.format("http://www.%s/file/%s", Options.getGlobalDomain(), event.sourceId);
            }
            shareLink(link);
        }
    }

    /** The link goes to the chosen app, or to the chosen device when a device was tapped. */
    final void shareLink(String link) {
        // If app mode has no app, or device mode has no device, nothing is shared.
        if (useAppShare && targetApp != null) {
            shareLinkWithApp(targetApp, link, cursor.getName());
        } else if (!useAppShare && shareCallback != null) {
            offerToDevice(shareCallback, cursor.getName(), link);
        }
    }

    /** The device is offered the file's link; its UdpClient asks its user (UdpClient.showConfirmation). */
    static void offerToDevice(FoundDevice device, String fileName, String url) {
        // The sender is the user's first and last name joined by a space and trimmed. That name
        // travels with the file name and the URL.
        ConfirmationInfo offer = new ConfirmationInfo(
                StringUtils.concatStrings(UserUtils.getFirstName(), " ", UserUtils.getLastName()).trim(), fileName, url);
        byte[] datagram = new UdpMessage<>(Command.POST, offer).convert();
        // The datagram is sent from a background task. try-with-resources closes the socket, and
        // send failures are only logged, with no retry or toast.
        PackageUtils.runInBackground(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(datagram, datagram.length, device.getAddress(), device.getPort()));
            } catch (IOException e) {
                Log.error("ShareManager", e.getMessage(), e);
            }
        });
    }

    /**
     * The receiver is unregistered first, so later broadcasts no longer reach this manager during
     * the invite.
     */
    private void inviteInBackground(final String sourceId, final String cacheKey,
                                    final List<String> users, final boolean fromRecent) {
        unregisterReceiver();
        PackageUtils.runInBackground(() -> {
            inviteUsers(ShareManager.this, users, cacheKey, sourceId, fromRecent);
        });
    }

    /**
     * Without a network it shows a toast and returns before the pending entry is removed, so the
     * parked invite stays in the map.
     */
    public static void inviteUsers(ShareManager manager, final List<String> users,
                                   final String cacheKey, String sourceId, boolean fromRecent) {
        if (!ConnectionHelper.isNetworkAvailable(false)) {
            ViewUtils.showToast(R.string.error_message_connection);
            return;
        }
        try {
            final String[] usersArray = users.toArray(new String[users.size()]);
            synchronized (manager.pendingInvites) {
                // Removed before access is granted, so a failed grant leaves nothing parked under
                // this key.
                manager.pendingInvites.remove(cacheKey);
            }
            // Any SDK exception thrown here skips the analytics and the local save, and its
            // message is shown instead.
            manager.grantAccess(usersArray, sourceId);
            if (fromRecent) {
                GoogleAnalyticsUtils.getInstance().trackAppEvent(manager.getShareTitle(), "Invite - Recent");
            } else {
                GoogleAnalyticsUtils.getInstance().trackAppEvent(manager.getShareTitle(), "Invite - Search");
            }
            // Recipients are saved locally only after access was granted without an exception.
            manager.syncRecipientUsers(usersArray);
        } catch (ForsharedSdkException sdkException) {
            Log.error("C1.h", sdkException.getMessage(), sdkException);
            ViewUtils.showMessage(sdkException.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Needs cursor to be set, and serves as the analytics category for the share.
     */
    final String getShareTitle() {
        return this.cursor.isFile() ? "Share file" : "Share folder";
    }

    /**
     * Holds the recipients and the analytics source for an invite waiting on an upload.
     */
    private static class PendingInvite {
        public List<String> users;
        public boolean fromRecent;
        public PendingInvite(List<String> users, boolean fromRecent) {
            this.users = users;
            this.fromRecent = fromRecent;
        }
    }

    /**
     * Builds an "email in (...)" selection from the addresses and loads the stored users that
     * match. It then adds matching contacts, and after those an e-mail-only user for each address
     * still missing. Each entry with a non-empty e-mail is saved in one batch.
     */
    private void syncRecipientUsers(String[] usersArray) {
        final String baseSelection = TextFormatter.join(MessageBuilder.create("email in ("), CloudProvider.toInClause(usersArray), ")");
        final Cursor cursor = PackageUtils.getContentResolver().query(CloudContract.Users.getUsersUri(), (String[]) null, baseSelection, null, null);

        CloudUser[] users;
        read: {
            if (cursor != null) {
                CursorWrapperEx wrapperEx = new CursorWrapperEx(cursor);
                try {
                    // The labelled block works as in SearchUsersFragment: break read keeps the
                    // filled array, and a null or empty cursor falls through to an empty array.
                    if (cursor.moveToFirst()) {
                        users = new CloudUser[cursor.getCount()];
                        int index = 0;

                        do {
                            users[index] = UserQueries.fromCursor(wrapperEx);
                            ++index;
                        } while(cursor.moveToNext());

                        break read;
                    }
                } finally {
                    cursor.close();
                }
            }

            users = new CloudUser[0];
        }

        // Stored users, then matching contacts, then bare e-mails are all saved together
        List<CloudUser> usersToSync = new ArrayList<>(Arrays.asList(users));
        // The contacts are looked up by the same addresses and merged below without duplicating
        // e-mails.
        CloudUser[] contacts = ContactsLoader.getContactsByEmail(usersArray);
        if (usersToSync.isEmpty()) {
            usersToSync.addAll(Arrays.asList(contacts));
        } else {
            for (CloudUser contact : contacts) {
                boolean contains = false;

                // The scan runs over the whole list without breaking early, so any match sets
                // contains.
                for (CloudUser user : usersToSync) {
                    if (TextUtils.equals(contact.getEmail(), user.getEmail())) {
                        contains = true;
                    }
                }

                if (!contains) {
                    usersToSync.add(contact);
                }
            }
        }

        for (String e : usersArray) {
            boolean contains = false;
            Iterator<CloudUser> iterator = usersToSync.iterator();

            while (iterator.hasNext()) {
                CloudUser u = iterator.next();
                if (TextUtils.equals(e, u.getEmail())) {
                    contains = true;
                }
            }

            if (!contains) {
                // An address with no stored user and no contact becomes a placeholder user. It
                // carries only the e-mail and the current time, with TempType.NONE.
                usersToSync.add(new CloudUser("", "", "", e, "", new Date(System.currentTimeMillis()), CloudUser.TempType.NONE));
            }
        }

        if (!usersToSync.isEmpty()) {
            CloudUser[] usersArrayToSync =
                    usersToSync.toArray(new CloudUser[usersToSync.size()]);
            if (usersArrayToSync.length != 0) {
                final BatchOperation batchOperation = new BatchOperation();
                for (CloudUser u : usersArrayToSync) {
                    if (!TextUtils.isEmpty(u.getEmail())) {
                        // Each user is saved against the existing row found by e-mail, and the
                        // save is queued on the shared batch.
                        UserStorage.saveUser(UserQueries.findByEmail(u.getEmail(), false), u, false, batchOperation);
                    }
                }
                // All queued saves run together in one batch.
                batchOperation.execute(null);
            }
        }
    }

    /**
     * A file is sent to each address in turn. If one call throws, the addresses before it have
     * already been sent and the success toast is skipped. A folder gets READ invites for all
     * addresses at once, provided it is found by source id.
     */
    private void grantAccess(String[] usersArray, String sourceId)
            throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        if (cursor.isFile()) {
            for (String e : usersArray) {
                Api.getInstance().getFilesBuilder().sendFile(sourceId, e);
            }
            ViewUtils.showToast(R.string.share_files_successes);
        } else {
            CloudItem folder = CloudItemRepository.getItemBySourceId(sourceId, false);
            if (folder != null) {
                InviteProcessor.createInvites(folder, usersArray, ShareFolderPrefs.FolderPermissions.READ.toString());
            }
            ViewUtils.showToast(R.string.share_folder_successes);
        }
    }

    private void unregisterReceiver() {
        PackageUtils.getLocalBroadcastManager().unregisterReceiver(receiver);
    }

    /**
     * The snapshot is stored before the dialog is posted to the UI thread, so the sheet and the
     * receiver read this item.
     */
    public void show(final FragmentActivity fragmentActivity, final ContentsCursor cursor) {
        this.cursor = cursor.snapshot();
        PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(fragmentActivity) {
            public void run(Activity activity) {
                showShareDialog(ShareManager.this, (FragmentActivity)activity);
            }
        });
    }

    /**
     * Unregistering before registering keeps the receiver from being registered twice when the
     * sheet is opened again.
     */
    static void showShareDialog(ShareManager manager, final FragmentActivity activity) {
        manager.unregisterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("download_complete");
        filter.addAction("SEARCH_USER_EVENT");
        PackageUtils.getLocalBroadcastManager().registerReceiver(manager.receiver, filter);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity, R.style.ShareFileDialog);
        ShareFileLayout view = (ShareFileLayout)LayoutInflater.from(activity).inflate(R.layout.view_share_files, null);
        // The sheet is told whether the item is a file and whether the request is global.
        // ShareSheetCallback links the sheet's choices back to this manager and dialog.
        view.setup(manager.cursor.isFile(), manager.cursor.isGlobalRequest(), new ShareSheetCallback(manager, bottomSheetDialog, activity));
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setOnShowListener((dialog) -> {
            // Discovery starts only when the item is a file.
            if (manager.cursor.isFile()) {
                // Devices are offered for files only: look for them on the local network.
                NetworkDiscovery.startDiscovery();
            }
        });
        bottomSheetDialog.show();
    }

    final void startUpload(String cacheKey, Api.UploadType uploadType) {
        // The upload runs in the background. Its completion comes back through handleShareRequest
        // with the same cache key.
        PackageUtils.runInBackground(new ActionRunnable(cacheKey,uploadType,5));
    }

    /**
     * Returns the recorded local file if it still exists, otherwise the cached export file. With
     * no recorded local path the export cache is not checked and the result is null.
     */
    static String getLocalFilePath(ShareManager manager) {
        String fileLocalPath = manager.cursor.getLocalPath();
        if (!TextUtils.isEmpty(fileLocalPath)) {
            File localFile = new File(fileLocalPath);
            if (localFile.exists()) {
                return localFile.getAbsolutePath();
            }
            File downloadedFile = CacheUtils.getExportFile(manager.cursor.getSourceId(), manager.cursor.getName(), false);
            if (downloadedFile != null) {
                return downloadedFile.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * A cache-key source means the item was never uploaded: its linked source id is used if there
     * is one, and otherwise the invite is parked and an upload started. A MediaStore source reuses
     * an already uploaded duplicate, found by path and length, or is parked under the file's cache
     * key. Any other source id is invited directly.
     */
    static void inviteFromCursor(ShareManager manager, ContentsCursor cursor, List<String> users, boolean fromRecent) {
        String sourceId = cursor.getSourceId();
        if (SandboxUtils.isCacheKey(sourceId)) {
            String linkSourceId = cursor.getLinkSourceId();
            if (TextUtils.isEmpty(linkSourceId)) {
                ViewUtils.showToast(R.string.file_will_be_sent);
                String cacheKey = sourceId;
                PendingInvite pi = new PendingInvite(users, fromRecent);
                synchronized (manager.pendingInvites) {
                    manager.pendingInvites.put(cacheKey, pi);
                }
                manager.startUpload(cacheKey, Api.UploadType.INVITE_UPLOAD);
                return;
            }
            sourceId = linkSourceId;
        } else if (MediaStoreUtils.isMediaStoreId(sourceId)) {
            final File attachement = MediaStoreUtils.getMediaFile(sourceId);
            if (attachement == null) {
                ViewUtils.showToast(R.string.unable_to_open_file);
                return;
            }
            final SourceItem fileLink = FileProcessor.findDuplicate(attachement.getAbsolutePath(), null, attachement.length());
            if (fileLink != null) {
                sourceId = fileLink.getSourceId();
            } else {
                ViewUtils.showToast(R.string.file_will_be_sent);
                String key = SandboxUtils.toCacheKey(attachement);
                PendingInvite pi = new PendingInvite(users, fromRecent);
                synchronized (manager.pendingInvites) {
                    manager.pendingInvites.put(key, pi);
                }
                manager.startUpload(key, Api.UploadType.INVITE_UPLOAD);
                return;
            }
        }
        // The cache key is null here, so inviteUsers only removes a null key from the map.
        manager.inviteInBackground(sourceId, null, users, fromRecent);
    }

    /**
     * Records two analytics events, then sends the link as text/plain to the chosen app's
     * component, with the item name as the title.
     */
    final void shareLinkWithApp(ShareTarget shareTarget, String linkUrl, String shareTitle) {
        unregisterReceiver();
        GoogleAnalyticsUtils.getInstance().trackAppEvent(getShareTitle(), "Application - Link");
        String category = "Share file - Application";
        if (!this.cursor.isFile()) {
            category = "Share folder - Application";
        }
        GoogleAnalyticsUtils.getInstance().trackAppEvent(category, String.format("Link - %s", shareTarget.getName()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setComponent(shareTarget.getComponentName());
        intent.putExtra(Intent.EXTRA_TEXT, linkUrl);
        intent.putExtra(Intent.EXTRA_TITLE, shareTitle);
        // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity outside an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtils.startIntent(intent);
    }

    /**
     * Like shareLinkWithApp, but it sends the file itself as an octet-stream attachment through a
     * file URI.
     */
    static void shareFileWithApp(ShareManager manager, ShareTarget target, String absolutePath, String name) {
        manager.unregisterReceiver();
        GoogleAnalyticsUtils.getInstance().trackAppEvent(manager.getShareTitle(), "Application - File");
        String category = "Share file - Application";
        if (!manager.cursor.isFile()) {
            category = "Share folder - Application";
        }
        GoogleAnalyticsUtils.getInstance().trackAppEvent(category, String.format("File - %s", target.getName()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.setComponent(target.getComponentName());
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(absolutePath)));
        intent.putExtra(Intent.EXTRA_TITLE, name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtils.startIntent(intent);
    }

    /**
     * Registered in showShareDialog. It reacts to confirmed recipients from SearchUsersFragment
     * and to a finished download of the current item.
     */
    private class ShareReceiver extends BroadcastReceiver {
        ShareReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String exportCacheKey;
            if (intent != null) {
                String action = intent.getAction();
                String sourceId;
                switch(action) {
                    case "SEARCH_USER_EVENT":
                        String[] usersArray = intent.getStringArrayExtra("PARAM_USER_EMAILS");
                        // fromRecent is false, so the invite is recorded as "Invite - Search".
                        inviteFromCursor(ShareManager.this, cursor, Arrays.asList(usersArray), false);
                        break;
                    case "download_complete":
                        sourceId = intent.getStringExtra("source_id");
                        // Downloads of any other item are ignored, as is a broadcast that arrives
                        // before show has set cursor.
                        if (ShareManager.this.cursor == null || !TextUtils.equals(ShareManager.this.cursor.getSourceId(), sourceId)) {
                            return;
                        }

                        exportCacheKey = FileCache.buildKey(sourceId, ShareManager.this.cursor.getName());
                        // The export cache entry is refreshed before the export file is looked up
                        // below.
                        FileCache.getInstance().refresh(exportCacheKey, FileCache.CacheType.EXPORT);
                        File exportFile = CacheUtils.getExportFile(sourceId, ShareManager.this.cursor.getName(), false);
                        if (exportFile != null) {
                            // Once the export file exists, app mode sends the file itself. Device
                            // mode sends the download link rather than the file.
                            if (useAppShare) {
                                if (targetApp != null) {
                                    shareFileWithApp(ShareManager.this, targetApp, exportFile.getAbsolutePath(), ShareManager.this.cursor.getName());
                                }
                            } else {
                                String shareFileName = ShareManager.this.cursor.getName();
                                FoundDevice shareCallback = ShareManager.this.shareCallback;
                                int flags = NetworkDiscovery.STATE_NONE;
                                if (shareCallback != null) {
                                    // The chosen device is offered the file's download link.
                                    offerToDevice(shareCallback, shareFileName,
                                            Api.getInstance().getFilesBuilder().getDownloadUri(sourceId).toString());
                                }
                            }
                        }
                        break;
                }
            }
        }
    }
}
