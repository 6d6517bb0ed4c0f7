package app.udp.model;

import java.io.Serializable;

/**
 * Payload of a POST: who offers which file and where to download it. Serializable so it can
 * travel as an intent extra.
 */
public class ConfirmationInfo implements Serializable {
    private String userName;
    private String fileName;
    private String url;

    public ConfirmationInfo(String userName, String fileName, String url) {
        this.userName = userName;
        this.fileName = fileName;
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }
}
