package com.lanvilor.permissions;

import androidx.annotation.NonNull;

import java.util.List;

import permission.PermissionDispatcher;

/**
 * Asks for the storage read access that uploading local files (camera photos, synced folders)
 * needs, and runs the callback once it is granted. A denial runs nothing.
 */
public final class PermissionChecker {

    public interface PermissionCallback {
        void onGranted();
    }

    private static volatile PermissionChecker instance;

    private PermissionChecker() {
    }

    public static PermissionChecker getInstance() {
        if (instance == null) {
            synchronized (PermissionChecker.class) {
                if (instance == null) {
                    instance = new PermissionChecker();
                }
            }
        }
        return instance;
    }

    public void checkPermissions(final PermissionCallback callback) {
        PermissionDispatcher.requestReadStorage(new PermissionDispatcher.PermissionCallback() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied(@NonNull List<String> permissions) {
            }
        });
    }

    public void request(PermissionCallback callback) {
        checkPermissions(callback);
    }
}
