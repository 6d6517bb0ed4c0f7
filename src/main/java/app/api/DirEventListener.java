package app.api;

import app.files.DirObserver;

/**
 * Single shared listener passed to the sandbox DirObserver: a change in the sandbox folder made
 * outside the app has the download state synced again.
 */
public final class DirEventListener implements DirObserver.Listener {
    public static final DirEventListener instance = new DirEventListener();

    private DirEventListener() {
    }

    @Override
    public void onDirEvent(String dirPath, int event, String path) {
        DownloadController.getInstance().scheduleSync();
    }
}
