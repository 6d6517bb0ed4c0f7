package tasks;

import com.lanvilor.sdk.wrapper.utils.FileUtils;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.Log;

/**
 * Reports a completed download to analytics, as the upload receiver reports an upload: the file
 * operation with the file's extension; the size read is logged.
 */
public final class FileSizeTask implements Runnable {
    private final String fileName;
    private final String destination;
    private final long bytesRead;

    public FileSizeTask(String fileName, String destination, long bytesRead) {
        this.fileName = fileName;
        this.destination = destination;
        this.bytesRead = bytesRead;
    }

    @Override
    public void run() {
        Log.info("FileSizeTask", "Downloaded " + fileName + " into " + destination + ": " + bytesRead + " bytes");
        GoogleAnalyticsUtils.getInstance().sendEvent(GoogleAnalyticsUtils.TrackerName.FILE_OPERATION_TRACKER,
                "File operation", "Download", FileUtils.getUpperExtension(fileName));
    }
}
