package app.api;

import app.files.DirObserver;

/**
 * Single shared listener passed to the sandbox DirObserver.
 */
public final class DirEventListener implements DirObserver.Listener {
    public static final DirEventListener instance = new DirEventListener();

    private DirEventListener() {
    }
}
