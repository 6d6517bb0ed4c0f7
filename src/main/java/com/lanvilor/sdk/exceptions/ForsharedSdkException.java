/*
 * Base SDK exception that carries an integer error code. The hundreds group of that code selects a
 * fixed message in getMessage. Subclasses pass their code through one of the two constructors,
 * with a cause or without one.
 */
package com.lanvilor.sdk.exceptions;

import com.google.firebase.MergedHelpers;

public class ForsharedSdkException extends Exception {
    /**
     * getMessage falls back to the standard message only when this field is null. As initialized
     * here it is not null, so the code table is used.
     */
    private static MergedHelpers messageResolver = new MergedHelpers();
    private int errorCode;

    public ForsharedSdkException(final int errorCode) {
        this.errorCode = errorCode;
    }

    public ForsharedSdkException(final Throwable throwable, final int errorCode) {
        super(throwable);
        this.errorCode = errorCode;
    }

    @Override
    public String getMessage() {
        if (messageResolver == null) {
            return super.getMessage();
        }
        // the message is chosen by the error code group (hundreds)
        switch (errorCode / 100 * 100) {
            case 100:
                return "input/output socket error";
            case 200:
                return "unhandled request error";
            case 300:
                Throwable cause = ((RestJsonSyntaxException) this).getCause();
                return "parse JSON error: " + (cause != null ? cause.getMessage() : "");
            case 400:
                if (errorCode == 401) {
                    return "Cannot find any working host";
                }
                if (errorCode == 402) {
                    return "No internet connection detected. Try again later";
                }
                return "Not allowed connection";
            case 500:
                return errorCode == 501 ? "Authorization failure" : "Not allowed request execution";
            case 600:
                return "Upload error";
            default:
                return "";
        }
    }
}
