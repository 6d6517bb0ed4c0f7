package smartlock;

import com.lanvilor.upload.UploadStatusProceedReceiver;

/**
 * The proceed listener of a preview screen: it names the screen (target) that receives the
 * "upload may proceed" broadcasts.
 */
public final class PreviewProceedListener implements UploadStatusProceedReceiver.ProceedListener {
    public final Object target;

    public PreviewProceedListener(Object target) {
        this.target = target;
    }
}
