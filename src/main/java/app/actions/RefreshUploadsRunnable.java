package app.actions;

import android.text.TextUtils;

import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.Api;
import app.sync2.NotifyChangeController;

/**
 * Removes an upload by local id, then refreshes the uploads list. Folder contents are refreshed
 * only for a non-empty sourceId.
 */
public final class RefreshUploadsRunnable implements Runnable {

    public final long uploadId;
    public final String sourceId;

    public RefreshUploadsRunnable(long j, String str) {
        this.uploadId = j;
        this.sourceId = str;
    }

    @Override
    public void run() {
        long longVal = uploadId;
        String stringVal = sourceId;

        // The id may be -1 when CancelUploadTask found no matching upload.
        Api.getInstance().removeUpload(longVal);
        NotifyChangeController.getInstance().notifyChange(CloudContract.Uploads.getUploadsUri());
        if (!TextUtils.isEmpty(stringVal)) {
            NotifyChangeController.getInstance().notifyChange(CloudContract.FolderUris.getFolderContentsUri(stringVal));
        }
    }
}
