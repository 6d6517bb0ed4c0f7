/*
 * A stateless singleton permission callback: when permission is granted it asks
 * BooksScanningService to start a scan if idle, and it ignores a denial.
 */
package app.dispatch;

import com.lanvilor.services.BooksScanningService;

import java.util.List;

import permission.PermissionDispatcher;

public final class BooksScanCallback implements PermissionDispatcher.PermissionCallback {
    public static final BooksScanCallback INSTANCE = new BooksScanCallback();

    private BooksScanCallback() {
    }

    @Override
    public void onDenied(List list) {
    }

    @Override
    public final void onGranted() {
        BooksScanningService.startScanIfIdle();
    }
}
