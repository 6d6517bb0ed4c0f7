/*
 * Feature-check callback that turns on ANRHandler when the result is enabled and does nothing
 * otherwise; one stateless INSTANCE serves every caller.
 */
package app.crashreport;

import com.facebook.internal.FeatureManager;

import com.facebook.internal.instrument.anrreport.ANRHandler;

public final class SdkFeatureListener implements FeatureManager.Callback {
    public static final SdkFeatureListener INSTANCE = new SdkFeatureListener();

    private SdkFeatureListener() {
    }

    @Override
    public final void onCompleted(boolean enabled) {
        if (enabled) {
            ANRHandler syncCallbacks = ANRHandler.INSTANCE;
            ANRHandler.enable();
        }
    }
}
