package com.lanvilor.sdk.exceptions;

/**
 * The connection policy allows Wi-Fi only and no Wi-Fi is connected: the download waits. Its class
 * name is the error class a waiting download task reports.
 */
public class WaitForWiFiConnectionException extends NotAllowedConnectionException {

    public WaitForWiFiConnectionException() {
        super(403);
    }
}
