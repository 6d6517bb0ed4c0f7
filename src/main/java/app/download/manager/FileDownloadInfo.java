/*
 * Carries the parameters of one download request to DownloadManagerWrapper.startDownload.
 * startDownload reads the source id, type, name, destination, URI and cache file, and writes back
 * the assigned download id. The wrapper tracks hidden requests in its pending table and shows no
 * notification for them.
 */
package app.download.manager;

import android.net.Uri;

import com.lanvilor.sdk.download.core.DownloadType;

import java.io.File;

import com.lanvilor.utils.Md5Utils;

public class FileDownloadInfo {

    private Uri downloadUrl;
    private String sourceId;
    private String fileName;
    private String destination;
    /**
     * Null until startDownload gets an id from the controller. It has no getter and appears only
     * in toString.
     */
    private Long downloadId;
    private boolean hidden = false;
    private DownloadType downloadType;
    /**
     * Passed to the controller only for non-URL types.
     */
    private File cacheFile = null;

    public FileDownloadInfo(String sourceId, String fileName, String destination, DownloadType downloadType) {
        this.sourceId = sourceId;
        this.fileName = fileName;
        this.destination = destination;
        this.downloadType = downloadType;
    }

    /**
     * The source id is the MD5 of the URL string, so the same URL always gives the same id. The
     * wrapper uses that id to find an existing task and skip a duplicate.
     */
    public FileDownloadInfo(Uri downloadUrl, String fileName, String destination) {
        this.downloadUrl = downloadUrl;
        this.sourceId = Md5Utils.md5(downloadUrl.toString());
        this.fileName = fileName;
        this.destination = destination;
        this.downloadType = DownloadType.TYPE_URL;
    }

    public File getCacheFile() {
        return cacheFile;
    }



    public String getDestination() {
        return destination;
    }

    public DownloadType getDownloadType() {
        return downloadType;
    }

    public Uri getDownloadUri() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setCacheFile(File cacheFile) {
        this.cacheFile = cacheFile;
    }

    public void setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public String toString() {
        // Prints two fixed null fields alongside the real ones.
        return "FileDownloadInfo{" +
                "mDownloadUrl='" + downloadUrl + '\'' +
                ", mSourceId='" + sourceId + '\'' +
                ", mFileName='" + fileName + '\'' +
                ", mDestination='" + destination + '\'' +
                ", mMimeTypeToOpenWith='null'" +
                ", mOnClickIntent=null" +
                ", mDownloadId=" + downloadId +
                ", mDownloadType=" + downloadType +
                ", mIsHidden=" + hidden +
                ", cacheFile=" + cacheFile +
                '}';
    }
}
