package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.lanvilor.share.udp.model.Command;
import com.lanvilor.utils.SandboxUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import app.udp.UdpClient;
import app.udp.model.ConfirmationInfo;
import app.udp.model.UdpMessage;

/** Nearby devices on loopback: the app's UdpClient answers a ping, and a file offered to it is confirmed and taken. */
@RunWith(RobolectricTestRunner.class)
public class NearbyShareTest {

    @Test
    public void aPingIsAnsweredAndAnOfferedFileIsConfirmedAndTaken() throws Exception {
        int port;
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        System.setProperty("share.udp.port", String.valueOf(port));
        AppStart.mainScreen();
        UdpClient client = new UdpClient();
        client.start();
        try (DatagramSocket device = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            device.setSoTimeout(500);
            String pong = null;
            for (int i = 0; i < 60 && pong == null; i++) {
                send(device, port, new UdpMessage<>(Command.PING, "").convert());
                try {
                    DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
                    device.receive(reply);
                    pong = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
                } catch (SocketTimeoutException notYet) {
                    // The client binds its socket on its own thread.
                }
            }
            assertTrue(pong, pong.contains("\"command\":\"PONG\""));

            send(device, port, new UdpMessage<>(Command.POST,
                    new ConfirmationInfo("Ann", "poem.pdf", "https://api.cloud.example/v1_2/files/f1/download")).convert());
        }

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification confirmation = null;
        for (int i = 0; i < 600 && confirmation == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            confirmation = shadowOf(manager).getNotification(1048581);
            Thread.sleep(50);
        }
        client.shutdown();
        assertEquals("Ann wants to share poem.pdf with you", shadowOf(confirmation).getContentText().toString());
        assertEquals(2, confirmation.actions.length);

        // Accept: the receiver takes the notification away and makes the file's place in the sandbox.
        confirmation.actions[0].actionIntent.send();
        File taken = new File(SandboxUtils.getSandboxPath(), "poem.pdf");
        for (int i = 0; i < 600 && !taken.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(taken.exists());
        assertEquals(null, shadowOf(manager).getNotification(1048581));
    }

    private static void send(DatagramSocket socket, int port, byte[] data) throws Exception {
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
    }
}
