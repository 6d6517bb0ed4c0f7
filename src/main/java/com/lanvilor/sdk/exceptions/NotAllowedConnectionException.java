/*
 * Exception whose code the caller chooses. Within the 400 group, codes 401 and 402 get their own
 * messages.
 */
package com.lanvilor.sdk.exceptions;

public class NotAllowedConnectionException extends ForsharedSdkException {

    public NotAllowedConnectionException(final int errorCode) {
        super(errorCode);
    }
}
