package internal;

import android.text.TextUtils;

import app.download.manager.DownloadManagerWrapper;

/**
 * Cancels the download of an item and of the file it links to; empty ids are skipped.
 */
public final class CancelDownloadsRunnable implements Runnable {
    private final String itemId;
    private final String linkId;
    private final int kind;

    public CancelDownloadsRunnable(String itemId, String linkId, int kind) {
        this.itemId = itemId;
        this.linkId = linkId;
        this.kind = kind;
    }

    @Override
    public void run() {
        DownloadManagerWrapper wrapper = DownloadManagerWrapper.getInstance();
        if (!TextUtils.isEmpty(itemId)) {
            wrapper.cancelDownload(itemId);
        }
        if (!TextUtils.isEmpty(linkId)) {
            wrapper.cancelDownload(linkId);
        }
    }
}
