package app.udp;

import java.net.DatagramSocket;

/**
 * Closes a socket that may never have been opened.
 */
final class SocketCloser {
    private SocketCloser() {
    }

    static void close(DatagramSocket socket) {
        if (socket != null) {
            socket.close();
        }
    }
}
