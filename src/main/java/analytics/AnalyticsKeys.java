package analytics;

import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;

import java.util.Collection;

/**
 * Analytics of uploads. The int fields are read only to load this class.
 */
public final class AnalyticsKeys {
    public static final int ZERO;
    public static final int DEFAULT;
    public static final int defaultFlag;

    static {
        ZERO = 0;
        DEFAULT = 0;
        defaultFlag = 0;
    }

    private AnalyticsKeys() {
    }

    /**
     * Counts an upload that was started, by its upload type.
     */
    public static void trackUpload(UploadInfo uploadInfo) {
        GoogleAnalyticsUtils.getInstance().trackAppEvent("Upload", "Start - " + uploadInfo.getUploadType());
    }

    /**
     * Counts an upload the user skipped, by its upload type.
     */
    public static void trackUploadSkipped(UploadInfo uploadInfo) {
        GoogleAnalyticsUtils.getInstance().trackAppEvent("Upload", "Skip - " + uploadInfo.getUploadType());
    }

    /**
     * Counts each file queued for upload in one request, by the upload type.
     */
    public static void trackUploads(Collection<Api.FileEntry> entries, Api.UploadType uploadType) {
        for (int i = 0; i < entries.size(); i++) {
            GoogleAnalyticsUtils.getInstance().trackAppEvent("Upload", "Start - " + uploadType.name());
        }
    }
}
