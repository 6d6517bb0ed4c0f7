package app.sync2;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.services.BooksManagerService;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Two behaviors in one class, chosen by the constructor through kind: 0 adds sync URIs for the
 * folders, 1 runs the book watcher's handling of an added file.
 */
public final class SyncTask implements BatchOperation.BatchCallback {
    public final int kind;

    public final Object target;
    public final boolean flag;
    public final Object payload;

    public SyncTask(boolean flag, Set items, FolderInfo[] folders) {
        kind = 0;
        this.flag = flag;
        this.target = items;
        this.payload = folders;
    }

    public SyncTask(BooksManagerService target, boolean flag, File file) {
        kind = 1;
        this.target = target;
        this.flag = flag;
        this.payload = file;
    }

    @Override
    public final void onChanged(HashSet out) {
        // Each cast relies on the field types set by the matching constructor.
        switch (kind) {
            case 0:
                CloudItemRepository.addSyncUris(flag, (Set) target, (FolderInfo[]) payload, out);
                break;
            case 1: {
                BooksManagerService.onFileAdded((BooksManagerService) target, flag, (File) payload, out);
                break;
            }
        }
    }
}
