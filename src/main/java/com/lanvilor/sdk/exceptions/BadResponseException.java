/*
 * RestIOException fixed at code 101, with or without a cause. getMessage places it in the 100
 * group.
 */
package com.lanvilor.sdk.exceptions;

public class BadResponseException extends RestIOException {

    public BadResponseException(final Throwable ex) {
        super(ex, 101);
    }

    public BadResponseException() {
        super(101);
    }
}
