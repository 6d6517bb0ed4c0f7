package app.dispatch2;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * Announces a finished sync step to the app's local receivers under the given action.
 */
public final class SyncCallbacks {

    private SyncCallbacks() {
    }

    public static void dispatch(String action) {
        PackageUtils.sendLocalBroadcast(action);
    }
}
