/*
 * Reacts to a feature check result. When the result is enabled, it turns on CrashHandler, then
 * ExceptionAnalyzer and CrashShieldHandler only if the CrashShield feature is enabled, and
 * ThreadCheckHandler only if ThreadCheck is enabled. When the result is disabled, it does nothing.
 */
package app.crashreport;

import com.facebook.internal.FeatureManager;

import com.facebook.internal.instrument.ExceptionAnalyzer;
import com.facebook.internal.instrument.crashreport.CrashHandler;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import com.facebook.internal.instrument.threadcheck.ThreadCheckHandler;

public final class CrashShieldListener implements FeatureManager.Callback {
    public static final CrashShieldListener INSTANCE = new CrashShieldListener();

    private CrashShieldListener() {
    }

    @Override
    public final void onCompleted(boolean enabled) {
        if (enabled) {
            // CrashHandler is enabled regardless of the two sub-feature checks below, and those
            // two checks are independent of each other.
            CrashHandler.Companion.enable();
            FeatureManager featureManager = FeatureManager.INSTANCE;
            if (FeatureManager.isEnabled(FeatureManager.Feature.CrashShield)) {
                ExceptionAnalyzer.enable();
                CrashShieldHandler exceptionHandler = CrashShieldHandler.INSTANCE;
                CrashShieldHandler.enable();
            }
            if (FeatureManager.isEnabled(FeatureManager.Feature.ThreadCheck)) {
                ThreadCheckHandler.enable();
            }
        }
    }
}
