/*
 * Checks a log tag at construction and stores nothing. A null tag fails the Preconditions check,
 * and a tag over 23 characters, such as one of 24, throws IllegalArgumentException.
 */
package app.gms;

import com.google.android.gms.common.internal.Preconditions;

public final class LogTag {

    public LogTag(String logTag) {
        Preconditions.checkNotNull(logTag, "log tag cannot be null");
        boolean cond = logTag.length() <= 23;
        Object[] objectArray = new Object[]{logTag, 23};
        if (!cond) {
            throw new IllegalArgumentException(String.format("tag \"%s\" is longer than the %d character maximum", objectArray));
        }
    }
}
