/*
 * The code is chosen by the caller or defaults to 500, which reads "Not allowed request
 * execution". Code 501 reads "Authorization failure".
 */
package com.lanvilor.sdk.exceptions;

public class NotAllowedRequestExecution extends ForsharedSdkException {

    public NotAllowedRequestExecution(int errorCode) {
        super(errorCode);
    }

    public NotAllowedRequestExecution() {
        super(500);
    }
}
