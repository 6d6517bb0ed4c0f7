/*
 * Singleton BatchOperation callback: onChanged ignores the set of changed URIs and only calls
 * SyncService.sendTrash, with the private constructor.
 */
package app.actions;

import android.net.Uri;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.syncadapter.SyncService;

import java.util.HashSet;

public final class SyncStopCallback implements BatchOperation.BatchCallback {

    public static final SyncStopCallback instance = new SyncStopCallback();

    @Override
    public void onChanged(HashSet<Uri> hashSet) {
        SyncService.sendTrash();
    }

    private SyncStopCallback() {
    }
}
