/*
 * Cancels the uploads behind the selected files. For each selected file id, the incomplete uploads
 * are searched for one whose cached file name or upload id equals that id. A
 * RefreshUploadsRunnable is then posted off the UI thread to remove that upload by its local id
 * and refresh the uploads list.
 */
package app.actions;

import android.text.TextUtils;

import app.tasks2.Task;

import com.lanvilor.SelectedItems;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

public final class CancelUploadTask implements Task {

    public final ContentsLogic logic;
    public final SelectedItems items;

    @Override
    public void run() {
        SelectedItems selectedItems = items;

        Objects.requireNonNull(logic);
        HashSet<String> keys = selectedItems.getFileSourceIds();
        for (String key : keys) {
            // Stays -1 when no incomplete upload matches, and -1 is then passed on to
            // removeUpload.
            long uploadId = -1L;
            ArrayList<UploadInfo> uploads = (ArrayList<UploadInfo>) Api.getInstance().getUploads(UploadInfo.INCOMPLETE_STATUSES, null);
            if (uploads.size() > 0) {
                for (UploadInfo uploadInfo : uploads) {
                    // The first upload that matches on either field wins, and the search stops
                    // there.
                    if (TextUtils.equals(key, uploadInfo.getCachedFileName()) ||
                            TextUtils.equals(key, uploadInfo.getUploadId())) {
                        uploadId = uploadInfo.getLocalId();
                        break;
                    }
                }
            }
            // sourceId is null here, so only the uploads URI is notified and no folder contents
            // URI.
            PackageUtils.runInNotUIThread(new RefreshUploadsRunnable(uploadId, null));
        }
    }

    @Override
    public void handleError(Throwable th) {
        throw new RuntimeException(th);
    }

    @Override
    public void onBeforeStart() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onComplete() {
    }

    public CancelUploadTask(ContentsLogic logic, SelectedItems selectedItems) {
        this.logic = logic;
        items = selectedItems;
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
