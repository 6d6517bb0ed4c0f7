/*
 * Getter-only contract for an account's email, name, size and status flags.
 */
package com.lanvilor.prefs;

public interface AccountInfo {
    String getEmail();

    String getName();

    long getSize();

    boolean isShared();

    boolean isActive();

    boolean isLocked();

    boolean isDeleted();
}
