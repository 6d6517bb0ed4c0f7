/*
 * Batch callback for a rename. After the provider rows change, it moves the cached export copy
 * from the old-name key to the new-name key, broadcasts the rename locally when that happened, and
 * always schedules a deferred upload of changes.
 */
package app.actions;

import android.content.Intent;
import android.text.TextUtils;

import com.lanvilor.cache.FileCache;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;

import java.io.File;
import java.util.HashSet;
import java.util.Objects;

public final class RenameFileTask implements BatchOperation.BatchCallback {
    public final TrashHelper hTrash;
    public final String fileId;
    public final String oldName;
    public final String newName;

    public RenameFileTask(TrashHelper hTrash, String fileId, String oldName, String newName) {
        this.hTrash = hTrash;
        this.fileId = fileId;
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public final void onChanged(HashSet unused) {
        TrashHelper hTrash = this.hTrash;
        String fileId = this.fileId;
        String oldName = this.oldName;
        String newName = this.newName;
        Objects.requireNonNull(hTrash);
        FileCache instance;
        FileCache.CacheType target;
        String newKey;
        // Cache keys combine the id and the file name, so a rename changes the key and the export
        // entry has to be copied under the new one.
        String oldKey = FileCache.buildKey(fileId, oldName);
        instance = FileCache.getInstance();
        target = FileCache.CacheType.EXPORT;
        File exportFile = instance.getFile(oldKey, target);
        // With no export copy on disk, newKey stays null and no broadcast is sent, but the upload
        // below still runs.
        if (exportFile == null || !exportFile.exists()) {
            newKey = null;
        } else {
            newKey = FileCache.buildKey(fileId, newName);
            FileCache.getInstance().copyFile(oldKey, newKey, target);
            FileCache.getInstance().refresh(newKey, target);
            // The file on disk is renamed after the cache copy and refresh; it takes the new key
            // as its name in the same directory.
            exportFile.renameTo(new File(exportFile.getParent(), newKey));
        }
        if (!TextUtils.isEmpty(newKey)) {
            // Receivers get the id plus both full cache keys rather than bare names: original_name
            // is the old key and new_name is the new key.
            PackageUtils.getLocalBroadcastManager()
                    .sendBroadcast(new Intent("file_renamed").putExtra("original_id", fileId)
                        .putExtra("original_name", FileCache.buildKey(fileId, oldName))
                        .putExtra("new_name", newKey));
        }
        SyncService.uploadChangesDeferred();
    }
}
