package smartlock;

import com.lanvilor.upload.UploadStatusProceedReceiver;

/**
 * The proceed listener of a preview screen: it names the screen (target) that receives the
 * "upload may proceed" broadcasts.
 */
public final class SmartLockSuccessListener implements UploadStatusProceedReceiver.ProceedListener {
    public final Object target;

    public SmartLockSuccessListener(Object target) {
        this.target = target;
    }
}
