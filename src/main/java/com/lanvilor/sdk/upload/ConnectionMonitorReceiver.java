package com.lanvilor.sdk.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvilor.sdk.client.ConnectionHelper;

/**
 * {@link android.content.BroadcastReceiver BroadcastReceiver}
 * that monitors network conditions for the upload service.
 */
public class ConnectionMonitorReceiver extends BroadcastReceiver {

    /**
     * Returns a Context-level receiver that restarts uploads when connectivity returns.
     */
    public static final int DEFAULT_VALUE = 0;

    private final UploadService uploadService;

    /**
     * Creates a receiver bound to the given upload service.
     */
    ConnectionMonitorReceiver(UploadService pUploadService) {
        uploadService = pUploadService;
    }

    /** Unregisters this receiver from the upload service. */
    public void unregister() {
        UploadService context = uploadService;
        if (context != null) {
            // Android throws IllegalArgumentException if this receiver is not registered, so
            // calling unregister twice fails.
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UploadService uploadService = this.uploadService;
        if (uploadService == null) {
            return;
        }

        // Acts only when a network is available. Losing the connection triggers nothing here.
        if (ConnectionHelper.isNetworkAvailable(false)) {
            uploadService.startWorker(false);
        }
    }
}
