package com.lanvilor.sdk.download.core;

/**
 * How a task's requests treat the connection: DEFAULT keeps it alive, WITHOUT sends
 * "Connection: close", API fetches the URI again through the API ("tryFromApi"). A task stores the
 * ordinal in its extra params, and valueOf(int) reads it back.
 */
public enum DownloadKeepAlive {
    DEFAULT,
    WITHOUT,
    API;

    /**
     * An id outside the ordinals throws ArrayIndexOutOfBoundsException.
     */
    public static DownloadKeepAlive valueOf(int id) {
        return DownloadKeepAlive.values()[id];
    }
}
