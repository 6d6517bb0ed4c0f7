/*
 * These tests exercise nearby-device sharing over loopback UDP. The first starts the app's
 * UdpClient and has a local socket ping it until a PONG comes back. That socket then posts an
 * offer, and the test waits for the confirmation notification, fires its first action and waits
 * for the file to appear in the sandbox. The second signs in against a local cloud server and adds
 * a book, then opens the share sheet. A socket bound to the client port plays the nearby device,
 * and the test checks the offer it receives against the uploaded file.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import android.Manifest;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanvilor.app.R;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.share.udp.model.Command;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.SandboxUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import app.udp.UdpClient;
import app.udp.model.ConfirmationInfo;
import app.udp.model.DeviceInfo;
import app.udp.model.UdpMessage;
import apiserver.CloudApiServer;

/**
 * Nearby devices on loopback: the app's UdpClient answers a ping, and a file offered to it is
 * confirmed and taken; a device found from the share sheet is sent the link of the tapped book.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyShareTest {

    @Test
    public void aPingIsAnsweredAndAnOfferedFileIsConfirmedAndTaken() throws Exception {
        int port = udpPort();
        AppStart.mainScreen();
        UdpClient client = new UdpClient();
        client.start();
        // Port 0 gives the device any free loopback port, and the client replies to the packet's
        // source address.
        try (DatagramSocket device = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // With 60 tries at 500 ms each, the ping loop waits about 30 seconds at most.
            device.setSoTimeout(500);
            String pong = null;
            // The ping is sent again each round, because a ping sent before the client's socket is
            // bound gets no reply.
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
            // Passing the reply text as the message shows what came back if the check fails.
            assertTrue(pong, pong.contains("\"command\":\"PONG\""));

            // The test expects the client to turn this POST into the confirmation notification
            // checked below.
            send(device, port, new UdpMessage<>(Command.POST,
                    new ConfirmationInfo("Ann", "poem.pdf", "https://api.cloud.example/v1_2/files/f1/download")).convert());
        }

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification confirmation = null;
        for (int i = 0; i < 600 && confirmation == null; i++) {
            // Idling the main looper lets work that the client posted there run before the
            // notification is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            confirmation = shadowOf(manager).getNotification(1048581);
            Thread.sleep(50);
        }
        // Shutting down before the assertions stops the client even when an assertion then fails.
        client.shutdown();
        assertEquals("Ann wants to share poem.pdf with you", shadowOf(confirmation).getContentText().toString());
        // Of the two actions, the first is used below as the accept action.
        assertEquals(2, confirmation.actions.length);

        // Accept: the receiver takes the notification away and makes the file's place in the sandbox.
        confirmation.actions[0].actionIntent.send();
        File taken = new File(SandboxUtils.getSandboxPath(), "poem.pdf");
        for (int i = 0; i < 600 && !taken.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(taken.exists());
        // A null result shows the notification was cancelled after the accept action.
        assertEquals(null, shadowOf(manager).getNotification(1048581));
    }

    @Test
    @Config(shadows = CloudHost.SyncRequests.class)
    public void aNearbyDeviceTappedInTheShareSheetIsSentTheLinkOfTheBook() throws Exception {
        // Taking the port first sets the property before later steps can use the client's class.
        int port = udpPort();
        CloudApiServer server = CloudHost.install();
        DownloadJobTest.bindDownloadService();
        UploadJobTest.bindUploadService();
        server.getData().addUser("tom@example.com", "tom-password", "Tom", "Reed");
        CloudActivity_ main = DownloadJobTest.signedIn("tom@example.com", "tom-password");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        String id = ReadBookTest.addToLibrary(ReadBookTest.makeBook("verses.pdf"));
        View library = main.findViewById(R.id.fragment_master);
        String[] offer = new String[1];
        // Binding to the client's own port lets this socket receive the pings and the offer that
        // the share sheet sends to nearby devices.
        try (DatagramSocket device = new DatagramSocket(port, InetAddress.getLoopbackAddress())) {
            // The short timeout keeps each answer call brief inside the waitFor polls.
            device.setSoTimeout(20);
            DownloadJobTest.waitFor(() -> ReadBookTest.row(library, id) != null);
            ReadBookTest.row(library, id).findViewById(R.id.overflow).performClick();
            ShareDeviceBookTest.choose(main.getApplication(), R.id.menu_share_link);

            // The sheet looks for devices; the one that answers is shown, and a tap on it sends it the book.
            UploadJobTest.waitFor(() -> answer(device) == null && shownDevice("Ann's phone") != null);
            ((View) shownDevice("Ann's phone").getParent()).performClick();
            // The array lets the lambda store the offer, and the leading check keeps a received
            // offer from being overwritten by a later null.
            UploadJobTest.waitFor(() -> offer[0] != null || (offer[0] = answer(device)) != null);
        }
        // The TypeToken passes the full generic type to Gson, so the data field is built as a
        // ConfirmationInfo.
        ConfirmationInfo sent = ConvertUtils.getGson().<UdpMessage<ConfirmationInfo>>fromJson(offer[0],
                new TypeToken<UdpMessage<ConfirmationInfo>>() { }.getType()).getData();
        assertEquals("Tom Reed", sent.getUserName());
        assertEquals("verses.pdf", sent.getFileName());
        // The last path segment of the sent link is used as the file id on the server.
        FileInfo uploaded = Api.getInstance().getFilesBuilder().getFile(Uri.parse(sent.getUrl()).getLastPathSegment());
        assertEquals(sent.getUrl(), uploaded.getDownloadPage());
        assertEquals("verses.pdf", uploaded.getName());
    }

    /** The port of the app's UdpClient: a free one, unless the client's class was loaded before. */
    private static int udpPort() throws IOException {
        // Binding to port 0 yields a free port, which is released when the try block closes the
        // probe.
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            System.setProperty("share.udp.port", String.valueOf(probe.getLocalPort()));
        }
        // PORT holds whatever value the property had when UdpClient's class was loaded.
        return UdpClient.PORT;
    }

    /** What a device on loopback does: it answers a ping with its name, and returns the offer that it gets (null for none). */
    private static String answer(DatagramSocket device) {
        try {
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            device.receive(packet);
            String data = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            // Messages are told apart by a substring of their JSON, not by parsing it.
            if (data.contains("\"command\":\"PING\"")) {
                byte[] pong = new UdpMessage<>(Command.PONG, new DeviceInfo("Ann's phone", "")).convert();
                device.send(new DatagramPacket(pong, pong.length, packet.getAddress(), packet.getPort()));
                return null;
            }
            // Any message that is not a ping is treated as the offer.
            return data;
        } catch (IOException none) {
            // A receive timeout or any other IOException counts as no offer.
            return null;
        }
    }

    /** The name of a device that the share sheet shows. */
    private static TextView shownDevice(String name) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The result is null while no dialog is showing, so the poll retries until the sheet
        // appears.
        return sheet == null || !sheet.isShowing() ? null : ReadBookTest.find(sheet.getWindow().getDecorView(), TextView.class,
                text -> text.getId() == R.id.device_item_name && text.isShown() && name.contentEquals(text.getText()));
    }

    private static void send(DatagramSocket socket, int port, byte[] data) throws Exception {
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
    }
}
