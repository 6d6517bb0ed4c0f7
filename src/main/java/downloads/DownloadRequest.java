package downloads;

import app.download.manager.FileDownloadInfo;

import com.lanvilor.sdk.download.core.DownloadType;

/**
 * A download request as the update dialog builds it: the FileDownloadInfo the download manager
 * takes, which also remembers the id it was queued under and whether the download was forced.
 */
public class DownloadRequest extends FileDownloadInfo {

    private Long downloadId;
    private boolean forceDownload;

    public DownloadRequest(String sourceId, String fileName, String destination, DownloadType downloadType) {
        super(sourceId, fileName, destination, downloadType);
    }

    /**
     * Null until the download manager has queued the request.
     */
    public Long getDownloadId() {
        return downloadId;
    }

    @Override
    public void setDownloadId(Long downloadId) {
        super.setDownloadId(downloadId);
        this.downloadId = downloadId;
    }

    public boolean isForceDownload() {
        return forceDownload;
    }

    public void setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
    }
}
