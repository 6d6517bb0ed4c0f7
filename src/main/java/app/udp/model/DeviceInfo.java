package app.udp.model;

/**
 * Payload of a PONG: the answering user's display name and id.
 */
public class DeviceInfo {
    private String userName;
    private String userId;

    public DeviceInfo(String userName, String userId) {
        this.userName = userName;
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }
}
