/*
 * Picks the destination folder for adding selected items to the account or downloading them. It
 * either posts an AddToAccountTask to the main thread or opens SelectFolderActivity so the user
 * chooses. The reader build always uses the root folder without asking. Otherwise downloads use
 * the configured download directory or the downloads folder, and other requests preselect the root
 * folder.
 */
package app.actions;

import android.content.Intent;
import android.text.TextUtils;

import app.api.DownloadUtils;
import app.async.Threads;
import app.tasks2.Task;

import com.lanvilor.SelectedItems;
import com.lanvilor.app.R;
import com.lanvilor.app.SelectFolderActivity;
import com.lanvilor.client.CloudItem;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.ViewUtils;

import java.util.Objects;

public final class ShowFolderDialogTask implements Task {

    public final ContentsLogic logic;
    public final boolean fromDownload;
    public final SelectedItems items;

    @Override
    public void run() {
        SelectedItems selectedItems = items;

        Objects.requireNonNull(logic);
        boolean askForFolder = true;
        CloudItem cloudItem = null;
        // When the reader build has no root item, the task ends with no action.
        if (PackageUtils.is4sharedReader()) {
            CloudItem rootItem = CloudItemRepository.getRootItem();
            if (rootItem == null) {
                return;
            }
            cloudItem = rootItem;
            askForFolder = false;
        } else {
            // Downloads skip the picker unless the "download_dir_ask" preference is true; other
            // requests always show it.
            if (fromDownload && !PackageUtils.getDefaultSharedPreferences().getBoolean("download_dir_ask", false)) {
                askForFolder = false;
            }
            if (fromDownload) {
                PackageUtils.failInUIThread(false);
                String downloadDir = DownloadUtils.getDownloadDir();
                if (!TextUtils.isEmpty(downloadDir)) {
                    CloudItem item = CloudItemRepository.getItemByPath(SandboxUtils.relativeToSandbox(downloadDir));
                    // A download directory known in the repository is used only when its status is
                    // "normal"; otherwise the downloads folder is used if there is one. With an
                    // empty download directory no folder is chosen.
                    if (item != null && item.getStatus().equals("normal")) {
                        cloudItem = item;
                    } else {
                        CloudItem downloadsFolder = DownloadUtils.getDownloadsFolder();
                        if (downloadsFolder != null) {
                            cloudItem = downloadsFolder;
                        }
                    }
                }
            } else {
                cloudItem = CloudItemRepository.getRootItem();
            }
        }
        if (!askForFolder) {
            if (cloudItem != null) {
                String folderId = cloudItem.getSourceId();
                // Downloads that skip the picker also go through AddToAccountTask with the chosen
                // folder's id.
                Threads.postToMain(new AddToAccountTask(logic, selectedItems, folderId));
                return;
            }
            // When no folder was found, the preference is switched on so later downloads ask, a
            // toast is shown, and control falls through to the picker. Example: an empty download
            // directory with the preference false gives askForFolder false and cloudItem null, so
            // this path runs and the picker opens as DOWNLOAD with no folder_id.
            PackageUtils.getDefaultSharedPreferences().edit().putBoolean("download_dir_ask", true).apply();
            ViewUtils.showToast(R.string.download_dir_is_absent);
        }
        Intent intent = new Intent(PackageUtils.getAppContext(), SelectFolderActivity.class);
        intent.putExtra("from_search", true);
        intent.putExtra("selected_items", selectedItems);
        if (cloudItem != null) {
            intent.putExtra("folder_id", cloudItem.getSourceId());
        }
        intent.putExtra("dialog_type",
                (fromDownload ? SelectFolderActivity.SelectDialogType.DOWNLOAD
                        : SelectFolderActivity.SelectDialogType.ADD_TO_ACCOUNT).toInt());
        // Mode 0 starts the picker for a result from the current activity.
        PackageUtils.runInUIThread(new StartActivityRunnable(intent, 0));
    }

    @Override
    public void handleError(Throwable th) {
        throw new RuntimeException(th);
    }

    @Override
    public void onBeforeStart() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onComplete() {
    }

    public ShowFolderDialogTask(ContentsLogic logic, boolean fromDownload, SelectedItems selectedItems) {
        this.logic = logic;
        this.fromDownload = fromDownload;
        items = selectedItems;
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
