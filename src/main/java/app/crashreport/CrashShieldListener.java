package app.crashreport;

import com.facebook.internal.FeatureManager;

import crash.CrashHandler;

import exceptions.ExceptionHandler;

public final class CrashShieldListener implements FeatureManager.Callback {
    public static final CrashShieldListener INSTANCE = new CrashShieldListener();

    private CrashShieldListener() {
    }

    @Override
    public final void onCompleted(boolean enabled) {
        // CrashHandler is enabled whenever this callback reports true. The shield and exception
        // handlers also need the CrashShield feature.
        if (enabled) {
            CrashHandler.INSTANCE.enable();
            FeatureManager featureManager = FeatureManager.INSTANCE;
            if (FeatureManager.isEnabled(FeatureManager.Feature.CrashShield)) {
                ShieldHandler.enable();
                ExceptionHandler exceptionHandler = ExceptionHandler.INSTANCE;
                ExceptionHandler.enable();
            }
            FeatureManager.isEnabled(FeatureManager.Feature.ThreadCheck);
        }
    }
}
