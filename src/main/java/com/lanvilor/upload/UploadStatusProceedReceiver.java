/*
 * Receives upload-status broadcasts and, when a listener is set, passes the intent to
 * proceedUpload on a background task. proceedUpload takes the UploadInfo from the intent and
 * forwards it, with the cancelled flag, to the FilePreviewFragment held by the listener.
 */
package com.lanvilor.upload;

import smartlock.PreviewProceedListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.preview.FilePreviewFragment;

import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class UploadStatusProceedReceiver extends BroadcastReceiver {
    /**
     * Null until setListener is called, and while it is null every broadcast is ignored.
     */
    private ProceedListener listener;

    public UploadStatusProceedReceiver() {
        this.listener = null;
    }

    public void setListener(ProceedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (this.listener != null) {
            PackageUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // proceedUpload reads the listener when this task runs, not when the broadcast
                    // arrived, so a setListener call in between changes which fragment receives
                    // the result.
                    UploadStatusProceedReceiver.proceedUpload(UploadStatusProceedReceiver.this, intent);
                }
            });
        }
    }

    /**
     * Preconditions: the intent must carry extras, and the listener must be a
     * PreviewProceedListener whose target is a FilePreviewFragment. An absent
     * "extra_error_cancelled" counts as false.
     */
    public static void proceedUpload(UploadStatusProceedReceiver receiver, Intent intent) {
        UploadInfo uploadInfo = (UploadInfo) intent.getExtras().getParcelable("upload.info");
        // An intent without an upload.info parcelable is dropped without calling the fragment.
        if (uploadInfo != null) {
            ProceedListener listener = receiver.listener;
            boolean booleanExtra = intent.getBooleanExtra("extra_error_cancelled", false);
            FilePreviewFragment.onUploadProceed(
                    (FilePreviewFragment) ((PreviewProceedListener) listener).target, uploadInfo, booleanExtra);
        }
    }

    public interface ProceedListener {
    }
}
