/*
 * Re-checks pending uploads on a background thread whenever this receiver gets a broadcast.
 * Nothing happens unless both the Wi-Fi check and the general connectivity check pass. When both
 * pass, uploads resume if any are pending and are paused otherwise. The receiver returns at once
 * when the package check at its start is true.
 */
package com.lanvilor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvilor.utils.ConnectivityMonitor;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.upload.UploadManager;
import com.lanvilor.utils.DeviceUtils;

public class SystemEventsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(PackageUtils.is4sharedReader()) {
            return;
        }

        // Enable or Disable pending uploads
        PackageUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // With Wi-Fi down, upload state is left as it is, neither paused nor resumed.
                if (DeviceUtils.isWifiConnected()) {
                    UploadManager uploadMgr = UploadManager.getInstance();
                    if (ConnectivityMonitor.isConnected()) {
                        if (uploadMgr.hasPendingUploads()) {
                            uploadMgr.resumeUploads();
                        } else {
                            uploadMgr.pauseUploads();
                        }
                    }
                }
            }
        });
    }
}
