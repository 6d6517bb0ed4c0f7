/*
 * Returns the single process-wide PermissionChecker; the context argument does not change which
 * instance comes back.
 */
package com.lanvilor.permissions;

import android.content.Context;

/**
 * Hands out the permission checker.
 */
public final class PermissionCheckerProvider {

    private PermissionCheckerProvider() {
    }

    public static PermissionChecker getInstance(Context context) {
        return PermissionChecker.getInstance();
    }
}
