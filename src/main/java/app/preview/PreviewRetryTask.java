package app.preview;

import androidx.annotation.NonNull;

import java.util.List;

import permission.PermissionDispatcher;

/**
 * Retry of a failed preview: once the user is signed in, the current file is opened again. A
 * refused sign-in leaves the placeholder as it is.
 */
final class PreviewRetryTask implements PermissionDispatcher.PermissionCallback {
    private final FilePreviewFragment fragment;

    PreviewRetryTask(FilePreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGranted() {
        if (fragment.isAdded()) {
            fragment.openCurrentFile();
        }
    }

    @Override
    public void onDenied(@NonNull List<String> permissions) {
    }
}
