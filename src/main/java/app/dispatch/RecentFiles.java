package app.dispatch;

import android.content.Context;

import com.lanvilor.platform.OperationRecords;
import com.lanvilor.provider.CloudContract;

/**
 * Records an opened file in the operation history, which backs the recent-files lists.
 */
public final class RecentFiles {

    private RecentFiles() {
    }

    /**
     * The history row is written through a batch; the context is the caller's screen and is not
     * needed for the write.
     */
    public static void add(Context context, String sourceId) {
        OperationRecords.enqueueOperation(sourceId, CloudContract.OperationTypeValues.TYPE_OPENED, System.currentTimeMillis());
    }
}
