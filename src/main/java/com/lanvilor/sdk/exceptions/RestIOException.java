/*
 * Exception in the 100 code group. The public constructor wraps an IOException as code 100, and
 * the protected constructors let subclasses set their own code.
 */
package com.lanvilor.sdk.exceptions;

import java.io.IOException;

public class RestIOException extends ForsharedSdkException {

    protected RestIOException(final Throwable throwable, final int errorCode) {
        super(throwable, errorCode);
    }

    protected RestIOException(final int errorCode) {
        super(errorCode);
    }

    public RestIOException(IOException e) {
        super(e, 100);
    }
}
