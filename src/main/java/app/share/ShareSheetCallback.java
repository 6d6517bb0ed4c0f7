package app.share;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanvilor.client.CloudUser;
import com.lanvilor.controllers.ExportFileController;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.share.view.ShareFileLayout;
import com.lanvilor.utils.SandboxUtils;

import app.net2.Options;
import devices.FoundDevice;

import java.util.Collections;

/**
 * Callback of the share sheet (ShareFileLayout) shown by ShareManager.showShareDialog: each choice
 * closes the sheet and is carried out by the manager for its current item. In file mode an app
 * gets the file itself (at once when it is on the device, else after the export download, which
 * ShareManager's "download_complete" receiver picks up); in link mode it gets the item's link
 * (after the upload for an item that is only in the local cache, through handleShareRequest), as a
 * found device does for a file on the device.
 */
final class ShareSheetCallback implements ShareFileLayout.ShareFileCallback {
    private final ShareManager manager;
    private final BottomSheetDialog dialog;
    private final FragmentActivity activity;

    ShareSheetCallback(ShareManager manager, BottomSheetDialog dialog, FragmentActivity activity) {
        this.manager = manager;
        this.dialog = dialog;
        this.activity = activity;
    }

    /** A recent user: invited at once, reported as "Invite - Recent". */
    @Override
    public void onUserSelected(CloudUser user) {
        dialog.dismiss();
        ShareManager.inviteFromCursor(manager, manager.cursor, Collections.singletonList(user.getEmail()), true);
    }

    /** A found device gets the file, which is fetched as in file mode (fetchFile). */
    @Override
    public void onFileShared(FoundDevice device) {
        dialog.dismiss();
        manager.shareCallback = device;
        manager.useAppShare = false;
        fetchFile();
    }

    /** Looks for more devices on the local network. */
    @Override
    public void onMoreRequested() {
        NetworkDiscovery.startDiscovery();
    }

    /** Opens the recipient search; its choice comes back as "SEARCH_USER_EVENT". */
    @Override
    public void onAddUserClicked() {
        dialog.dismiss();
        SearchUsersFragment fragment = new SearchUsersFragment();
        Bundle args = new Bundle();
        args.putBoolean("PARAM_IS_FILE", manager.cursor.isFile());
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "SearchUsersFragment");
    }

    /** Looks for devices on the local network to share with. */
    @Override
    public void onAddDevicesClicked() {
        NetworkDiscovery.startDiscovery();
    }

    /** Link mode: the app gets the item's link. */
    @Override
    public void onAppAdded(ShareTarget app) {
        dialog.dismiss();
        manager.targetApp = app;
        manager.useAppShare = true;
        shareLink();
    }

    /** The chosen app or device gets the item's link (ShareManager.shareLink). */
    private void shareLink() {
        String sourceId = manager.cursor.getSourceId();
        if (SandboxUtils.isCacheKey(sourceId)) {
            String linkSourceId = manager.cursor.getLinkSourceId();
            if (TextUtils.isEmpty(linkSourceId)) {
                // Not uploaded yet: the link is shared when the upload reports it.
                manager.startUpload(sourceId, Api.UploadType.SHARE_UPLOAD);
                return;
            }
            sourceId = linkSourceId;
        }
        String link = String.format("http://www.%s/file/%s", Options.getGlobalDomain(), sourceId);
        manager.shareLink(link);
    }

    /** File mode: the app gets the file itself. */
    @Override
    public void onAppRemoved(ShareTarget app) {
        dialog.dismiss();
        manager.targetApp = app;
        manager.useAppShare = true;
        fetchFile();
    }

    /**
     * Shares the file on the device at once (a device gets its link, as an app in link mode);
     * otherwise starts the export download, and the manager's receiver shares the file when
     * "download_complete" arrives.
     */
    private void fetchFile() {
        String localPath = ShareManager.getLocalFilePath(manager);
        if (localPath != null) {
            if (manager.useAppShare && manager.targetApp != null) {
                ShareManager.shareFileWithApp(manager, manager.targetApp, localPath, manager.cursor.getName());
            } else if (!manager.useAppShare) {
                shareLink();
            }
            return;
        }
        ExportFileController.getInstance().export(manager.cursor, false);
    }
}
