/*
 * Runs as a singleton Runnable that enables the Facebook SDK's model manager, skips that call when
 * the crash shield already flags the class as crashing, and reports any thrown error to the shield
 * rather than letting it propagate.
 */
package app.model;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import com.facebook.appevents.ml.ModelManager;

public final class ModelInitTask implements Runnable
{
    public static final ModelInitTask INSTANCE;

    static
    {
        INSTANCE = new ModelInitTask();
    }

    public final void run()
    {
        ModelManager manager = ModelManager.INSTANCE;
        if (!CrashShieldHandler.isObjectCrashing(com.facebook.appevents.ml.ModelManager.class)) {
            try {
                ModelManager.enable();
                return;
            } catch (Throwable throwable) {
                CrashShieldHandler.handleThrowable(throwable, com.facebook.appevents.ml.ModelManager.class);
            }
        }
    }

    private ModelInitTask() {}
}
