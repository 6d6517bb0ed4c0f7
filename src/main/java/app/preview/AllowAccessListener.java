/*
 * A single shared click handler whose private constructor leaves `instance` as the only copy; each
 * tap requests storage access with BooksScanCallback.INSTANCE as the callback.
 */
package app.preview;

import android.view.View;

import app.dispatch.BooksScanCallback;
import permission.PermissionDispatcher;

public final class AllowAccessListener implements View.OnClickListener {

    public static final AllowAccessListener instance = new AllowAccessListener();

    private AllowAccessListener() {
    }

    @Override
    public final void onClick(View v) {
        PermissionDispatcher.requestStorageAccess(BooksScanCallback.INSTANCE);
    }
}
