/*
 * Fetches the store's install referrer over a one-shot InstallReferrerClient connection and
 * publishes it under the ReferrerService key. One shared instance exists. requestReferrer posts a
 * StartupTask carrying that instance. fetchReferrer connects, reads and dispatches, and ends the
 * client whatever the outcome.
 */
package com.gms;

import android.os.RemoteException;
import android.text.TextUtils;

import app.async.SchedulerConfig;
import app.async.Threads;
import app.dispatch.StartupTask;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;

/**
 * Reads the install referrer from the store once it is requested, and publishes a non-empty one
 * under {@link ReferrerService} to the helpers waiting for it.
 */
public final class ReferrerController {

    private static final String TAG = "ReferrerController";

    private static final ReferrerController INSTANCE = new ReferrerController();

    private ReferrerController() {
    }

    public static ReferrerController getInstance() {
        return INSTANCE;
    }

    public void requestReferrer() {
        // The controller is handed to a StartupTask (argument 4) posted through Threads instead of
        // being fetched here.
        Threads.post(new StartupTask(this, 4));
    }

    public static void fetchReferrer(final ReferrerController controller) {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(PackageUtils.getAppContext()).build();
        // startConnection returns at once; the result arrives later in
        // onInstallReferrerSetupFinished.
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                try {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        ReferrerDetails details = client.getInstallReferrer();
                        String referrer = details.getInstallReferrer();
                        // A null or empty referrer is not dispatched, so helpers waiting on
                        // ReferrerService get nothing from this call.
                        if (!TextUtils.isEmpty(referrer)) {
                            SchedulerConfig.dispatch(ReferrerService.class, new ReferrerInfo(referrer));
                        }
                    } else {
                        Log.warn(TAG, "Install referrer not available: ", responseCode);
                    }
                } catch (RemoteException e) {
                    Log.error(TAG, e.getMessage(), e);
                } finally {
                    // Runs after a non-OK code, a RemoteException or a publish, so each client is
                    // ended after its single read.
                    client.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
