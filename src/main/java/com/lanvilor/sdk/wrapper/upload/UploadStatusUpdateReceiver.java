/*
 * Passes upload progress updates from upload status broadcasts to one optional listener.
 * Broadcasts with the action "upload.list_changed" are dropped before the base receiver sees them.
 * Status-change callbacks do nothing, so only progress callbacks reach the listener.
 */
package com.lanvilor.sdk.wrapper.upload;

import android.content.Context;
import android.content.Intent;

import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.upload.UploadStatusReceiver;

public class UploadStatusUpdateReceiver extends UploadStatusReceiver {

    private UpdateListener listener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // List-changed broadcasts stop here; every other action goes on to
        // UploadStatusReceiver.onReceive.
        if (!"upload.list_changed".equals(intent.getAction())) {
            super.onReceive(context, intent);
        }
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStatusChanged(UploadInfo details) {

    }

    @Override
    protected void onProgressChanged(UploadInfo details) {
        // The field is copied to a local first, so a concurrent setListener(null) between the
        // check and the call cannot lead to a call on null.
        UpdateListener listener = this.listener;
        if (listener != null) {
            listener.onUpdate(details);
        }
    }

    /**
     * Listener for receive upload status update
     * */
    public interface UpdateListener {
        void onUpdate(UploadInfo info);
    }
}
