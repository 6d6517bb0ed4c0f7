/*
 * Wraps a parse failure as code 300. getMessage appends the cause's message to the JSON error
 * text.
 */
package com.lanvilor.sdk.exceptions;

public class RestJsonSyntaxException extends ForsharedSdkException {

    public RestJsonSyntaxException(Throwable ex) {
        super(ex, 300);
    }
}
