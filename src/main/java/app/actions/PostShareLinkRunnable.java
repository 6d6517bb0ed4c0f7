package app.actions;

import android.widget.Toast;

import events.BusProvider;
import events.UploadEvent;

import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.ViewUtils;

import java.util.Objects;

/**
 * Posts an UploadEvent for an uploaded file, looking up its file info when the upload lacks
 * it.
 */
public final class PostShareLinkRunnable implements Runnable {

    public final ContentsLogic logic;
    public final UploadInfo uploadInfo;
    public final String sourceId;

    public PostShareLinkRunnable(ContentsLogic logic, UploadInfo uploadInfo, String sourceId) {
        this.logic = logic;
        this.uploadInfo = uploadInfo;
        this.sourceId = sourceId;
    }

    @Override
    public void run() {
        Objects.requireNonNull(logic);
        FileInfo fileInfo = uploadInfo.getMediaFile();
        // It falls back to a lookup by sourceId. An SDK failure is logged, shown as a long toast,
        // and posts nothing.
        if (fileInfo == null) {
            try {
                fileInfo = Api.getInstance().getFilesBuilder().getFile(sourceId);
            } catch (ForsharedSdkException e) {
                Log.error("ContentsLogic", e.getMessage(), e);
                ViewUtils.showToast(e.getMessage(), Toast.LENGTH_LONG);
                return;
            }
        }
        String id = fileInfo.getId();
        String downloadPage = fileInfo.getDownloadPage();
        String cacheFileName = uploadInfo.getCachedFileName();

        // The event carries the cached file name, file id and download page, as the share screens
        // (CloudActivity, NowPlaying) take it.
        BusProvider.getInstance().post(new UploadEvent(cacheFileName, id, downloadPage));
    }
}
