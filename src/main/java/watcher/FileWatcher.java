package watcher;

import android.os.FileObserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Watches the folders that hold books (each folder itself, not its subfolders) and reports files
 * that appear, disappear or move to the callback. Folders are collected with addFolder during a
 * scan; prepareScan drops the old set before a new scan.
 */
public class FileWatcher {

    /** Receives the changes of the watched folders, on the watcher's own thread. */
    public interface Callback {
        /** A file was deleted. */
        void onFileDeleted(File file);

        /** A file was created, written or moved into a watched folder. */
        void onFileMovedTo(File file);

        /** A file was moved out of a watched folder. */
        void onFileMovedFrom(File file);
    }

    private static final int EVENTS = FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO
            | FileObserver.MOVED_FROM | FileObserver.DELETE | FileObserver.CREATE;

    private final Map<String, FolderObserver> observers = new HashMap<>();
    private volatile Callback callback;
    private boolean watching;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Stops watching and forgets the folders of the last scan. */
    public synchronized void prepareScan() {
        stopWatching();
        observers.clear();
    }

    /** Adds a folder to the watched set; it is watched at once while watching is on. */
    public synchronized void addFolder(File folder) {
        String path = folder.getAbsolutePath();
        if (!observers.containsKey(path)) {
            FolderObserver observer = new FolderObserver(path);
            observers.put(path, observer);
            if (watching) {
                observer.startWatching();
            }
        }
    }

    public synchronized void startWatching() {
        watching = true;
        for (FolderObserver observer : observers.values()) {
            observer.startWatching();
        }
    }

    public synchronized void stopWatching() {
        watching = false;
        for (FolderObserver observer : observers.values()) {
            observer.stopWatching();
        }
    }

    private final class FolderObserver extends FileObserver {
        private final String folderPath;

        @SuppressWarnings("deprecation")
        FolderObserver(String folderPath) {
            super(folderPath, EVENTS);
            this.folderPath = folderPath;
        }

        @Override
        public void onEvent(int event, String path) {
            Callback target = callback;
            if (target == null || path == null) {
                return;
            }
            File file = new File(folderPath, path);
            switch (event & FileObserver.ALL_EVENTS) {
                case FileObserver.DELETE:
                    target.onFileDeleted(file);
                    break;
                case FileObserver.MOVED_FROM:
                    target.onFileMovedFrom(file);
                    break;
                case FileObserver.CREATE:
                    // A new folder is reported at once; a new file only when it is written.
                    if (file.isDirectory()) {
                        addFolder(file);
                        target.onFileMovedTo(file);
                    }
                    break;
                case FileObserver.MOVED_TO:
                case FileObserver.CLOSE_WRITE:
                    target.onFileMovedTo(file);
                    break;
                default:
                    break;
            }
        }
    }
}
