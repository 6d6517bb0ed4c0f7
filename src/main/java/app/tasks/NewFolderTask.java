package app.tasks;

import android.app.Activity;

import com.lanvilor.FileListFragment;
import com.lanvilor.NewFolderDialog;
import com.lanvilor.controllers.CloudController;
import com.lanvilor.core.AccountInfo;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * Runs in the background: picks a free name for a new folder in the listing's folder, then offers
 * it in the new-folder dialog on the UI thread.
 */
public final class NewFolderTask implements Runnable {
    private final FileListFragment fragment;
    private final Activity activity;
    private final int kind;

    public NewFolderTask(FileListFragment fragment, Activity activity, int kind) {
        this.fragment = fragment;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        AccountInfo folder = fragment.getPlaceholder();
        String parentId = folder != null ? folder.getSourceId() : null;
        final String folderName = CloudController.makeNewFolderName(parentId, 0, 0);
        PackageUtils.runInUIThread(() -> NewFolderDialog.showWithName(activity, folderName));
    }
}
