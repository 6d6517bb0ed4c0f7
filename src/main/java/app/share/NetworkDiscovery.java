/*
 * Starts a UDP discovery through UdpServer and relays its start, found-device and stop callbacks
 * to local broadcasts. UI code can listen for those broadcasts. A static flag refuses a new start
 * while a run is active.
 */
package app.share;

import android.content.Intent;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;

import devices.FoundDevice;
import app.udp.UdpServer;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkDiscovery {
    public static final int STATE_NONE = 0;
    /**
     * Set to true only when the listener's onStart runs and back to false in onStop. It is not set
     * when startDiscovery itself returns.
     */
    private static AtomicBoolean discovering = new AtomicBoolean(false);

    public static void startDiscovery() {
        if (discovering.get()) {
            Log.e("NetworkShareFile", "Discover devices already working");
            return;
        } else {
            UdpServer udpServer = new UdpServer(new UdpServer.DiscoveryListener() {
                @Override
                public void onStart() {
                    Log.e("NetworkShareFile", "Start discover devices");
                    discovering.set(true);
                    Intent intent = new Intent("START_DISCOVER_DEVICES");
                    PackageUtils.getLocalBroadcastManager().sendBroadcast(intent);
                }

                @Override
                public void onDeviceFound(FoundDevice device) {
                    Log.e("NetworkShareFile", "Discover device=" + device.toString());
                    Intent intent = new Intent("DISCOVER_DEVICE");
                    // Each found device travels under the "PARAM_VALUE" extra of a
                    // "DISCOVER_DEVICE" broadcast.
                    intent.putExtra("PARAM_VALUE", device);
                    PackageUtils.getLocalBroadcastManager().sendBroadcast(intent);
                }

                @Override
                public void onStop() {
                    Log.e("NetworkShareFile", "Finish discover devices");
                    discovering.set(false);
                    Intent intent = new Intent("STOP_DISCOVER_DEVICES");
                    PackageUtils.getLocalBroadcastManager().sendBroadcast(intent);
                }
            });
            udpServer.start();
        }
    }
}
