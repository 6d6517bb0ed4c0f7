package app.model;

import app.sdk.SdkSettings;
import app.shield.ExceptionHandler;
import app.warmup.ModelWarmer;

import com.facebook.appevents.ml.ModelManager;

/**
 * Shared runnable that schedules ModelWarmer.warmUp on the SDK executor.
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
        ModelManager manager = ModelManager.a;
        if (!ExceptionHandler.isDisabled(com.facebook.appevents.ml.ModelManager.class)) {
            try {
                ModelWarmer warmer = ModelWarmer.INSTANCE;
                Class<ModelWarmer> warmerClass = ModelWarmer.class;
                // class-level lock, as a static synchronized method would take
                synchronized (warmerClass) {
                    if (!ExceptionHandler.isDisabled(warmerClass)) {
                        try {
                            SdkSettings settings = SdkSettings.INSTANCE;
                            SdkSettings.getExecutor().execute(ModelWarmer::warmUp);
                        } catch (Throwable inner) {
                            // Inner failures are charged to ModelWarmer, and outer failures to
                            // ModelManager.
                            ExceptionHandler.handleException(inner, warmerClass);
                        }
                    }
                }
            } catch (Throwable throwable) {
                ExceptionHandler.handleException(throwable, com.facebook.appevents.ml.ModelManager.class);
            }
        }
    }

    private ModelWarmupTask() {}
}
