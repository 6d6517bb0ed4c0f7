/*
 * Stateless singleton Runnable that requests an upload-changes sync, passing the negation of
 * PackageUtils' reader check.
 */
package app.ui;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;

public final class SyncStarter implements Runnable {
    public static final SyncStarter INSTANCE = new SyncStarter();

    private SyncStarter() {
    }

    @Override
    public final void run() {
        SyncService.requestUploadChanges(!PackageUtils.is4sharedReader());
    }
}
