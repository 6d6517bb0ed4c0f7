package app.background;

import android.text.TextUtils;

import androidx.constraintlayout.motion.widget.PairRunnableGroup;

import app.actions.TrashHelper;

import com.lanvilor.SelectedItems;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.LocalFileUtils;

import java.io.File;

/**
 * Background jobs on a selection, picked by kind. Kind 4 (TrashHelper.moveToTrash with local
 * copies): deletes the local copies of the selection, then trashes the items as moveToTrash does
 * without local files. Kind 5 (SelectedItemsTasks): downloads the selection with the directory
 * it is meant for, as PairRunnableGroup kind 4 does.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public BackgroundTask(Object target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                TrashHelper hTrash = (TrashHelper) target;
                SelectedItems items = (SelectedItems) value;
                // The same files and folders TrashHelper.hasLocalFiles counts as local content.
                String[] fileIds = ArrayUtils.toTypedArray(items.getFileSourceIds(), String.class);
                if (fileIds.length > 0) {
                    for (CloudFile file : FileProcessor.findBySourceIdsScoped(fileIds, false)) {
                        String localPath = file.resolveLocalPath(false);
                        if (!TextUtils.isEmpty(localPath)) {
                            LocalFileUtils.delete(new File(localPath));
                        }
                    }
                }
                String[] folderIds = ArrayUtils.toTypedArray(items.getFolderSourceIds(), String.class);
                if (folderIds.length > 0) {
                    for (CloudItem folder : CloudItemRepository.getItemsBySourceIds(folderIds)) {
                        String localPath = folder.getLocalPath();
                        if (folder.isLocallyAvailable() && !TextUtils.isEmpty(localPath)) {
                            LocalFileUtils.deleteRecursively(new File(localPath));
                        }
                    }
                }
                TrashHelper.moveToTrash(hTrash, false, items);
                return;
            }
            case 5:
                // The selection's download (PairRunnableGroup kind 4).
                new PairRunnableGroup(target, value, 4).run();
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
