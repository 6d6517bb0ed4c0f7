/*
 * Daemon thread that listens on PORT for LAN share datagrams, each read as a JSON UdpMessage. A
 * PING gets a PONG carrying the user's name and id, sent back to the sender's address and port;
 * UdpServer sends these pings. A POST hands the raw JSON to a TaskRunnable run in the background.
 * showConfirmation parses such JSON as ConfirmationInfo and posts a notification whose actions
 * broadcast to ShareFileReceiver. shutdown closes the socket and clears the running flag, which
 * ends the receive loop.
 */
package app.udp;

import notifications.ChannelManager;
import app.dispatch.NotificationHelper;
import app.dispatch2.TaskRunnable;
import app.share.NetworkDiscovery;
import app.udp.model.ConfirmationInfo;
import app.udp.model.DeviceInfo;
import app.udp.model.UdpMessage;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.share.udp.model.Command;
import com.lanvilor.upload.ShareFileReceiver;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.StringUtils;
import com.lanvilor.utils.UserUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class UdpClient extends Thread {
    private static final String TAG = UdpClient.class.getName();

    /** The LAN share port (8080); the setting share.udp.port moves it, so runs and tests keep to one machine. */
    public static final int PORT = Integer.getInteger("share.udp.port", 8080);

    /**
     * User id read when run starts and sent in every pong; it stays null until then.
     */
    private String deviceName;
    private DatagramSocket socket;
    /**
     * Cleared by shutdown and checked before each receive.
     */
    private AtomicBoolean running;

    public UdpClient() {
        super("Udp Client");
        running = new AtomicBoolean(true);
        // Being a daemon, a thread blocked in receive does not keep the JVM alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            deviceName = UserUtils.getId();

            // Binds PORT on all local addresses. If the port is taken, the IOException is logged
            // below and the thread ends without listening.
            socket = new DatagramSocket(PORT);
            try {
                // One buffer is reused for every packet. Datagrams longer than 1024 bytes are cut
                // short, and each one is turned into a String at once, before the buffer is
                // reused.
                byte[] buf = new byte[1024];
                while (running.get()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        socket.receive(packet);

                        // Decoded with the platform default charset, using only the getLength
                        // bytes that were received.
                        String data = new String(packet.getData(), 0, packet.getLength());
                        // Parsed as a raw UdpMessage only to read the command.
                        UdpMessage<String> cmdObj = ConvertUtils.getGson().fromJson(data, UdpMessage.class);

                        Log.d(TAG, "Data: " + data);

                        // A null message or command throws here and is logged by the catch below.
                        // Commands other than PING and POST are ignored.
                        switch (cmdObj.getCommand()) {
                            case PING:
                                Log.d(TAG, "Send pong to: " + packet.getAddress().getHostAddress());
                                sendPong(socket, packet.getAddress(), packet.getPort());
                                break;
                            case POST:
                                // Ready for download
                                Log.d(TAG, "Ready for download:" + data);
                                PackageUtils.runInBackground(new TaskRunnable(this, data));
                                break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            } finally {
                // Runs however the loop ends, so the port is released.
                SocketCloser.close(socket);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Static; the client is passed only to build the type token. A message without data leaves
     * confirmation null, and getUserName below then throws.
     */
    public static void showConfirmation(final UdpClient udpClient, final String data) {

        UdpMessage<ConfirmationInfo> msg = ConvertUtils.getGson().fromJson(data, new ConfirmationTypeToken(udpClient).getType());
        final ConfirmationInfo confirmation = msg.getData();
        // loads NetworkDiscovery before the notification is built
        int discoveryState = NetworkDiscovery.STATE_NONE;

        Context context = PackageUtils.getAppContext();

        // Both go to ShareFileReceiver by class: Accept carries the confirmation, Decline only
        // takes the notification away.
        Intent positiveIntent = new Intent("CONFIRMATION_NOTIFICATION_LISTENER").setClass(context, ShareFileReceiver.class);
        positiveIntent.putExtra("PARAM_VALUE", confirmation);
        // Request codes 100 and 200 keep the two PendingIntents distinct. Intent matching ignores
        // extras, so with equal codes FLAG_UPDATE_CURRENT would merge Accept and Decline into one.
        PendingIntent accept = PendingIntent.getBroadcast(
                context, 100, positiveIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent negativeIntent = new Intent("CONFIRMATION_NOTIFICATION_LISTENER").setClass(context, ShareFileReceiver.class);
        PendingIntent decline = PendingIntent.getBroadcast(
                context, 200, negativeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The format string takes the user name first, then the file name.
        String content = context.getString(
                R.string.share_notification_content, confirmation.getUserName(), confirmation.getFileName());

        NotificationCompat.Builder builder = NotificationHelper.getInstance().createBuilder();
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentTitle(PackageUtils.getString(R.string.app_name));
        builder.setContentText(content);
        builder.setAutoCancel(true);
        // Blue light, on for 1000 ms and off for 500 ms, where the device honours it.
        builder.setLights(Color.BLUE, 1000, 500);
        builder.addAction(0, context.getString(R.string.button_accept), accept);
        builder.addAction(0, context.getString(R.string.button_decline), decline);

        // Throws if ChannelManager.getInstance gives null, before anything is posted. The fixed id
        // below makes each new offer replace the one shown.
        Objects.requireNonNull(ChannelManager.getInstance(PackageUtils.getAppContext()));
        // The id that ShareFileReceiver cancels.
        NotificationManagerCompat.from(context).notify(1048581, builder.build());
    }

    /**
     * Replies over the same bound socket to the ping's source address and port, so the pinger
     * receives it on its own socket.
     */
    private void sendPong(DatagramSocket socket, InetAddress address, int port) throws IOException {
        // A missing first or last name is left out; with neither, the device is named.
        String fullName = StringUtils.concatStrings(UserUtils.getFirstName(), " ", UserUtils.getLastName()).trim();
        if (TextUtils.isEmpty(fullName)) {
            fullName = Build.BRAND + " " + Build.MODEL;
        }
        // deviceName is the user id read in run.
        DeviceInfo deviceInfo = new DeviceInfo(fullName, deviceName);
        UdpMessage<DeviceInfo> msg = new UdpMessage<>(Command.PONG, deviceInfo);
        byte[] replyBuf = msg.convert();

        DatagramPacket reply = new DatagramPacket(
                replyBuf, replyBuf.length, address, port);

        // A send failure propagates to the per-packet catch in run and does not stop listening.
        socket.send(reply);
    }

    public void shutdown() {
        // Copied to a local so the null check and close see the same reference.
        DatagramSocket socket = this.socket;
        if (socket != null) {
            // Closing unblocks a receive waiting in run, which throws and is logged before the
            // loop checks running.
            socket.close();
        }
        running.set(false);
    }
}
