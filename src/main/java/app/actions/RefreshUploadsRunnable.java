/*
 * Removes one upload by its local id through the SDK. It then notifies observers of the uploads
 * URI and, when a folder source id was given, of that folder's contents URI.
 */
package app.actions;

import android.text.TextUtils;

import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.Api;
import app.sync2.NotifyChangeController;

public final class RefreshUploadsRunnable implements Runnable {

    public final long uploadId;
    public final String sourceId;

    public RefreshUploadsRunnable(long uploadId, String sourceId) {
        this.uploadId = uploadId;
        this.sourceId = sourceId;
    }

    @Override
    public void run() {
        Api.getInstance().removeUpload(uploadId);
        NotifyChangeController.getInstance().notifyChange(CloudContract.Uploads.getUploadsUri());
        // A null or empty sourceId skips the folder notification.
        if (!TextUtils.isEmpty(sourceId)) {
            NotifyChangeController.getInstance().notifyChange(CloudContract.FolderUris.getFolderContentsUri(sourceId));
        }
    }
}
