/*
 * One-shot discovery thread. It sends a PING to UdpClient.PORT on the broadcast address of each
 * up, non-loopback interface, then collects PONG replies until none arrives for five seconds. Each
 * valid pong not from this device's Wi-Fi address becomes a FoundDevice passed to the listener.
 * The listener gets onStart before any sending and onStop in the finally block, however run ends,
 * socket errors included.
 */
package app.udp;

import app.udp.model.DeviceInfo;
import devices.FoundDevice;
import app.udp.model.UdpMessage;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.share.udp.model.Command;
import com.lanvilor.utils.ConvertUtils;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class UdpServer extends Thread {

    private static final String TAG = UdpServer.class.getName();

    /**
     * May be null; every use below checks it first.
     */
    private DiscoveryListener listener;

    /**
     * This device's Wi-Fi IPv4 address, used to skip pongs it sends to itself. If it could not be
     * resolved it is null, and then no pong is skipped.
     */
    private InetAddress localAddress;

    public UdpServer(DiscoveryListener listener) {
        super("Udp Server");

        this.listener = listener;

        WifiManager wm = (WifiManager) PackageUtils.getAppContext().getSystemService(Context.WIFI_SERVICE);
        InetAddress address = null;
        try {
            // formatIpAddress gives dotted form, and getByName on an address literal does no name
            // lookup.
            address = InetAddress.getByName(Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress()));
        } catch (UnknownHostException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        localAddress = address;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onStart();
        }
        DatagramSocket socket = null;
        try {
            // Bound to a port the system picks. Pongs come back to it because UdpClient replies to
            // the sender's port.
            socket = new DatagramSocket();
            socket.setReuseAddress(true);
            // Each receive waits at most five seconds, and any packet, even an unparsable one,
            // restarts the wait, so discovery lasts until five quiet seconds pass.
            socket.setSoTimeout(5000 /*ms*/);
            // Required for sending to broadcast addresses.
            socket.setBroadcast(true);

            sendPings(socket);
            listenForPongs(socket);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            SocketCloser.close(socket);
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    private void sendPings(DatagramSocket socket) throws IOException {
        String host = System.getProperty("share.udp.host");
        if (host != null) {
            // The setting share.udp.host pings that one address (a test's loopback) instead of
            // the networks' broadcast addresses.
            byte[] sendData = new UdpMessage<>(Command.PING, "").convert();
            socket.send(new DatagramPacket(sendData, sendData.length, InetAddress.getByName(host), UdpClient.PORT));
            return;
        }
        Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();

            if (networkInterface.isLoopback()) continue;    // Don't want to broadcast to the loopback interface
            if (!networkInterface.isUp()) continue;

            for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                InetAddress broadcast = interfaceAddress.getBroadcast();
                // IPv6 addresses have no broadcast address, so only IPv4 entries get a ping.
                if (broadcast == null) continue;

                // One ping per broadcast address, so an interface with several IPv4 addresses is
                // pinged once for each.
                UdpMessage<String> msg = new UdpMessage<>(Command.PING, "");
                byte[] sendData = msg.convert();

                // Send the broadcast package!
                DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, broadcast, UdpClient.PORT);
                socket.send(sendPacket);

                Log.d(TAG, "Ping address: " + broadcast.getHostAddress());
            }
        }
    }

    private void listenForPongs(DatagramSocket socket) throws IOException {
        try {
            byte[] buf = new byte[1024];

            // Left only by the receive timeout or by an IOException thrown on to run.
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                // metoda která čeká dokud neobdrží packet
                socket.receive(packet);

                // A datagram longer than the 1024-byte buffer is cut to that length.
                String data = new String(packet.getData(), 0, packet.getLength());
                UdpMessage<String> cmdObj;
                try {
                    cmdObj = ConvertUtils.getGson().fromJson(data, UdpMessage.class);
                } catch (JsonParseException e) {
                    Log.w(TAG, e.getMessage(), e);
                    continue;
                }
                // Gson returns null for empty input. Without this check a null message or missing
                // command would throw in the switch and end listening.
                if (cmdObj == null || cmdObj.getCommand() == null) continue;
                switch (cmdObj.getCommand()) {
                    case PONG:
                        // Own pongs are recognised only by IP equality with localAddress. Without
                        // a listener, pongs are only logged.
                        if (listener != null && !packet.getAddress().equals(localAddress)) {
                            System.out.println("Pong from: " + packet.getAddress().getHostAddress());
                            System.out.println("Data: " + data);

                            UdpMessage<DeviceInfo> nameMsg;
                            try {
                                // Parsed a second time, now typed, so data comes back as
                                // DeviceInfo rather than as a map.
                                nameMsg = ConvertUtils.getGson().fromJson(data, new DeviceInfoTypeToken(this).getType());
                            } catch (JsonParseException e) {
                                Log.w(TAG, e.getMessage(), e);
                                // break leaves only the switch, so listening goes on.
                                break;
                            }
                            DeviceInfo deviceInfo = nameMsg.getData();
                            if (deviceInfo == null) break;
                            // The device is addressed by the pong's source, which is the address
                            // and bound PORT of the UdpClient that answered.
                            FoundDevice device = new FoundDevice(packet.getAddress(), packet.getPort(), deviceInfo.getUserName());
                            device.setUserId(deviceInfo.getUserId());
                            listener.onDeviceFound(device);
                            GoogleAnalyticsUtils.getInstance().trackAppEvent("Share file", "Device - Filebox - Found");
                        }
                        Log.d(TAG, "Data: " + new String(packet.getData(), 0, packet.getLength()));
                        break;
                }
            }
        } catch (SocketTimeoutException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * All three callbacks run on the discovery thread, not on the caller's thread.
     */
    public interface DiscoveryListener {
        void onStart();

        void onDeviceFound(FoundDevice device);

        void onStop();
    }
}
