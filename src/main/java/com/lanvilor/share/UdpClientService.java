/*
 * Runs a UDP client for as long as this service lives, starting it 3000 ms after creation and
 * shutting it down in onDestroy. The destroyed flag is shared by the delayed start and onDestroy,
 * so a service destroyed during the delay never starts a client.
 */
package com.lanvilor.share;

import app.udp.UdpClient;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;

import java.util.Objects;

public class UdpClientService extends Service {
    private static final String TAG = UdpClientService.class.getName();

    private UdpClient udpClient;
    private boolean destroyed;

    @Override
    public void onCreate() {
        super.onCreate();
        // The start is posted to the UI thread with a delay. The destroyed check inside the
        // runnable covers a service that ends before the delay passes.
        PackageUtils.runInUIThread(() -> {
            if (!destroyed) {
                startUdpClient(this);
            }
        }, 3000L);
    }

    @Override
    public void onDestroy() {
        // The flag is set before the client is checked, so a start still waiting in the queue sees
        // it and does nothing.
        destroyed = true;
        if (udpClient != null) {
            Log.e(TAG, "Stop udp client");
            udpClient.shutdown();
        }
        super.onDestroy();
    }

    /**
     * A client is created and started only when PackageUtils' package check returns true.
     * Otherwise udpClient stays null, and onDestroy skips the shutdown.
     */
    public static void startUdpClient(UdpClientService service) {
        Objects.requireNonNull(service);
        if (PackageUtils.is4shared()) {
            Log.e(TAG, "Start udp client");
            service.udpClient = new UdpClient();
            service.udpClient.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
