/*
 * Singleton BatchOperation callback: onChanged ignores the set of changed URIs and only asks
 * SyncService to upload pending changes deferred.
 */
package app.actions;

import android.net.Uri;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.syncadapter.SyncService;

import java.util.HashSet;

public final class SyncRestartCallback implements BatchOperation.BatchCallback {

    public static final SyncRestartCallback instance = new SyncRestartCallback();

    @Override
    public void onChanged(HashSet<Uri> hashSet) {
        SyncService.uploadChangesDeferred();
    }

    private SyncRestartCallback() {
    }
}
