/*
 * Declares only the actions a socket error handler may choose.
 */
package com.lanvilor.sdk.client.callbacks;

public interface ISocketErrorCallback {
    public enum Action{
        REPEAT,
        THROW_EXCEPTION,
        DEFAULT
    }
}
