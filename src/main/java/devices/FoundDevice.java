package devices;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * A device that answered a LAN discovery ping: where it listens and who uses it. Serializable so
 * it can travel as an intent extra.
 */
public class FoundDevice implements Serializable {
    private final InetAddress address;
    private final int port;
    private final String name;
    private String userId;

    public FoundDevice(InetAddress address, int port, String name) {
        this.address = address;
        this.port = port;
        this.name = name;
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "FoundDevice{address=" + address + ", port=" + port + ", name=" + name + ", userId=" + userId + "}";
    }
}
