/*
 * Nests two crash-shield guards: the outer one is keyed on ModelManager, and the inner one on
 * SuggestedEventsManager is checked while holding that class's monitor. A class flagged as
 * crashing makes its guard skip the work. A throwable from the inner block is charged to the inner
 * class and does not reach the outer catch. The enable call itself runs later on the SDK executor,
 * not on the thread calling run.
 */
package app.model;

import com.facebook.FacebookSdk;
import com.facebook.appevents.suggestedevents.SuggestedEventsManager;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import com.facebook.appevents.ml.ModelManager;

/**
 * Shared runnable that schedules the suggested-events setup (SuggestedEventsManager.enable) on the
 * SDK executor.
 */
public final class ModelWarmupTask implements Runnable
{
    public static final ModelWarmupTask INSTANCE;

    static
    {
        INSTANCE = new ModelWarmupTask();
    }

    public final void run()
    {
        ModelManager manager = ModelManager.INSTANCE;
        if (!CrashShieldHandler.isObjectCrashing(com.facebook.appevents.ml.ModelManager.class)) {
            try {
                SuggestedEventsManager warmer = SuggestedEventsManager.INSTANCE;
                Class<SuggestedEventsManager> warmerClass = SuggestedEventsManager.class;
                // class-level lock, as a static synchronized method would take
                synchronized (warmerClass) {
                    if (!CrashShieldHandler.isObjectCrashing(warmerClass)) {
                        try {
                            FacebookSdk settings = FacebookSdk.INSTANCE;
                            // Only the submission happens here, so errors thrown inside enable on
                            // the executor thread are not seen by either catch below.
                            FacebookSdk.getExecutor().execute(SuggestedEventsManager::enable);
                        } catch (Throwable inner) {
                            // Inner failures are charged to SuggestedEventsManager, and outer failures to
                            // ModelManager.
                            CrashShieldHandler.handleThrowable(inner, warmerClass);
                        }
                    }
                }
            } catch (Throwable throwable) {
                CrashShieldHandler.handleThrowable(throwable, com.facebook.appevents.ml.ModelManager.class);
            }
        }
    }

    private ModelWarmupTask() {}
}
