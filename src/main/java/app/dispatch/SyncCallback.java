package app.dispatch;

import com.lanvilor.FileListFragment;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.syncadapter.SyncService;

import app.tasks2.ValueCallable;

import java.util.HashSet;

/**
 * Stateless, so instance and secondary behave the same.
 */
public final class SyncCallback implements BatchOperation.BatchCallback, ValueCallable {
    public static final SyncCallback instance = new SyncCallback();
    public static final SyncCallback secondary = new SyncCallback();

    @Override // com.lanvilor.platform.BatchOperation.BatchCallback
    public void onChanged(HashSet hashSet) {
        int navigationMode = FileListFragment.DEFAULT_NAVIGATION_MODE;
        SyncService.uploadChangesDeferred();
    }

    @Override // app.tasks2.ValueCallable
    public Object call() {
        // The value it supplied (SyncState.get()) comes from a class that exists nowhere in the tree,
        // and no code uses secondary or this as a LazyValue loader.
        throw new UnsupportedOperationException("SyncState value: no such class in the tree");
    }
}
