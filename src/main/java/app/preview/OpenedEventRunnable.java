/*
 * Queues an opened operation record for a file id. The wall-clock time is taken when run executes,
 * not when the runnable is built.
 */
package app.preview;

import com.lanvilor.platform.OperationRecords;
import com.lanvilor.provider.CloudContract;

public final class OpenedEventRunnable implements Runnable {

    @Override
    public final void run() {
        OperationRecords.enqueueOperation(fileId,
                CloudContract.OperationTypeValues.TYPE_OPENED, System.currentTimeMillis());
    }

    public OpenedEventRunnable(final String filePath) {
        this.fileId = filePath;
    }

    public final String fileId;
}
