package app.files;

import android.os.FileObserver;

/**
 * Watches one directory for files created, written, moved or deleted in it and hands each event
 * to its listener.
 */
public class DirObserver extends FileObserver {

    /**
     * Receives the events of the watched directory, on the observer's thread. The default does
     * nothing with them.
     */
    public interface Listener {
        default void onDirEvent(String dirPath, int event, String path) {
        }
    }

    private static final int EVENTS = FileObserver.CREATE | FileObserver.CLOSE_WRITE | FileObserver.DELETE
            | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.DELETE_SELF;

    private final String dirPath;
    private final Listener listener;

    @SuppressWarnings("deprecation")
    public DirObserver(String dirPath, Listener listener) {
        super(dirPath, EVENTS);
        this.dirPath = dirPath;
        this.listener = listener;
    }

    @Override
    public void onEvent(int event, String path) {
        if (listener != null) {
            listener.onDirEvent(dirPath, event & FileObserver.ALL_EVENTS, path);
        }
    }
}
