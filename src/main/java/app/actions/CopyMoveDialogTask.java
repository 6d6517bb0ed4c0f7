/*
 * Opens the folder picker to copy or move the selected items. It chooses copy-only when any
 * selected item sits in a folder where the user has only read permission. Parents of selected
 * files are checked first; parents of selected folders are checked only if all file parents allow
 * writing. The picker intent carries the selection and is started on the activity's UI thread.
 */
package app.actions;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.tasks2.Task;
import app.ui.ActivityIntentRunnable;

import com.lanvilor.SelectedItems;
import com.lanvilor.app.SelectFolderActivity;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.FileProcessor;

import java.util.HashSet;

public final class CopyMoveDialogTask implements Task {

    public final SelectedItems items;
    public final FragmentActivity activity;

    @Override
    public void run() {
        // Stays true when nothing is selected, so an empty selection opens the full copy/move
        // dialog.
        boolean hasWritePermission = true;

        // Check the parent folders of the selected files
        HashSet<String> sourceIds = items.getFileSourceIds();
        if (sourceIds.size() > 0) {
            for (String sourceId : sourceIds) {
                // Files that cannot be found are skipped and do not affect the result.
                CloudFile cloudFile = FileProcessor.findBySourceId(sourceId);
                if (cloudFile != null) {
                    CloudItem parentFolder = CloudItemRepository.getItemBySourceIdAndSync(cloudFile.getParentId());
                    // A parent that cannot be resolved ends the task without showing any dialog.
                    if (parentFolder == null) {
                        return;
                    }
                    // Only the exact permission string "read" blocks moving; any other value, null
                    // included, counts as writable. For example, if the second of three files has
                    // a "read" parent, the loop stops there and the folder checks are skipped.
                    hasWritePermission = !"read".equals(parentFolder.getUserPermissions());
                    if (!hasWritePermission) {
                        break;
                    }
                }
            }
        }

        // Then check the parent folders of the selected folders
        if (hasWritePermission) {
            HashSet<String> folderSourceIds = items.getFolderSourceIds();
            if (folderSourceIds.size() > 0) {
                for (String sourceId : folderSourceIds) {
                    CloudItem cloudItem = CloudItemRepository.getItemBySourceIdAndSync(sourceId);
                    if (cloudItem != null) {
                        CloudItem parentFolder = CloudItemRepository.getItemBySourceIdAndSync(cloudItem.getParentId());
                        if (parentFolder == null) {
                            return;
                        }
                        hasWritePermission = !"read".equals(parentFolder.getUserPermissions());
                        if (!hasWritePermission) {
                            break;
                        }
                    }
                }
            }
        }

        Intent intent = new Intent(activity, SelectFolderActivity.class);
        // The copy_only intent sets no dialog_type; only the writable case sets COPY_MOVE.
        if (!hasWritePermission) {
            intent.putExtra("copy_only", true);
        } else {
            intent.putExtra("dialog_type", SelectFolderActivity.SelectDialogType.COPY_MOVE.toInt());
        }

        intent.putExtra("selected_items", items);
        activity.runOnUiThread(new ActivityIntentRunnable(activity, intent, 4));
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

    public CopyMoveDialogTask(SelectedItems selectedItems, FragmentActivity fragmentActivity) {
        this.items = selectedItems;
        this.activity = fragmentActivity;
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
