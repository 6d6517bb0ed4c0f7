package app.crashreport;

import com.facebook.internal.FeatureManager;

import instrument.SyncCallbacks;

public final class SdkFeatureListener implements FeatureManager.Callback {
    public static final SdkFeatureListener INSTANCE = new SdkFeatureListener();

    private SdkFeatureListener() {
    }

    @Override
    public final void onCompleted(boolean enabled) {
        // Only a true result turns sync callbacks on. False leaves them as they were.
        if (enabled) {
            SyncCallbacks syncCallbacks = SyncCallbacks.INSTANCE;
            SyncCallbacks.enable();
        }
    }
}
