package app.model;

import app.features.FeatureManager;
import app.shield.ExceptionHandler;

import com.facebook.appevents.ml.ModelManager;

/**
 * Shared stateless runnable that turns the feature on unless ModelManager is reported disabled.
 */
public final class ModelInitTask implements Runnable
{
    public static final ModelInitTask INSTANCE;

    static
    {
        INSTANCE = new ModelInitTask();
    }

    public final void run()
    {
        ModelManager manager = ModelManager.a;
        if (!ExceptionHandler.isDisabled(com.facebook.appevents.ml.ModelManager.class)) {
            try {
                FeatureManager.enable();
                return;
            } catch (Throwable throwable) {
                // Failures are reported against ModelManager instead of reaching the caller's
                // thread.
                ExceptionHandler.handleException(throwable, com.facebook.appevents.ml.ModelManager.class);
            }
        }
    }

    private ModelInitTask() {}
}
