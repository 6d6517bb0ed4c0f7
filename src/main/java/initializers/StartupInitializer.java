package initializers;

import com.lanvilor.prefs.PrefsHolder;

/**
 * One-time start-up initialisation of components that are otherwise set up lazily: the
 * preference holders are warmed up on the main thread. (The archive library is left to load on
 * first use, so the start path does not depend on the archive classes.)
 */
public final class StartupInitializer {

    private StartupInitializer() {
    }

    public static void initialize() {
        PrefsHolder.scheduleInit();
    }
}
