/*
 * Access-denied exception carrying an optional reason, returned by getReason and left null by the
 * no-argument constructor.
 */
package com.lanvilor.exceptions;

import com.lanvilor.sdk.exceptions.AccessDeniedException;

public class ExAccessDeniedException extends AccessDeniedException {
    private String reason;

    public String getReason() {
        return reason;
    }

    public ExAccessDeniedException() {
    }

    public ExAccessDeniedException(final String reason) {
        this.reason = reason;
    }
}
