package watcher;

import android.content.Context;

/**
 * Holds the one FileWatcher of the process, shared by the scanning and the watching service.
 */
public final class FileWatcherProvider {

    private static FileWatcher instance;

    private FileWatcherProvider() {
    }

    public static synchronized FileWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new FileWatcher();
        }
        return instance;
    }
}
