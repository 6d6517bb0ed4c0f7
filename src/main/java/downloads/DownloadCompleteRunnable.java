package downloads;

import app.sync2.ContractUriTask;

import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudHistory;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.FileRecordOperations;
import com.lanvilor.platform.HistoryOperations;
import com.lanvilor.provider.CloudContract;

/**
 * Runs after a download has completed (GlobalDownloadsReceiver): marks the file's row as
 * downloaded and makes "downloaded" the history entry of the file.
 */
public class DownloadCompleteRunnable implements Runnable {

    private final String sourceId;
    private final String destination;
    private final String fileName;

    public DownloadCompleteRunnable(String sourceId, String destination, String fileName) {
        this.sourceId = sourceId;
        this.destination = destination;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        BatchOperation batch = new BatchOperation();
        CloudFile file = FileProcessor.findBySourceId(sourceId);
        if (file != null && !file.hasPendingTag()) {
            FileRecordOperations.updateDownloadStatus(file, true, batch);
        }
        // One entry per source, as an import writes it: the earlier entries of the source go.
        batch.addDelete(CloudContract.History.getHistoryUri(), "source_id=?", new String[]{sourceId});
        HistoryOperations.insertHistory(new CloudHistory(0L, CloudContract.OperationTypeValues.TYPE_DOWNLOADED,
                sourceId, System.currentTimeMillis()), false, batch);
        batch.execute(ContractUriTask.ROOT);
    }
}
