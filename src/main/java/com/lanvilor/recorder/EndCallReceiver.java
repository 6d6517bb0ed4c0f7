/*
 * Reacts to phone-state broadcasts. When the reported call state is idle, which is when a call has
 * ended, it checks on a background thread whether camera upload can start. If it can, it queues a
 * sync of the upload manager on a non-UI thread.
 */
package com.lanvilor.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.upload.CameraUploadManager;

public class EndCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (TextUtils.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE),
                TelephonyManager.EXTRA_STATE_IDLE)) {
            PackageUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // A sync is queued only when startIfEnabled returns true. Broadcasts with any
                    // other state are ignored.
                    if (CameraUploadManager.getInstance().startIfEnabled()) {
                        CameraUploadManager manager = CameraUploadManager.getInstance();
                        PackageUtils.runInNotUIThread(manager::sync);
                    }
                }
            });
        }

    }
}
