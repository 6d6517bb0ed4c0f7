package com.lanvilor.utils;

import java.io.File;

import app.tasks2.Task;

/**
 * Background start-up task of later launches: makes sure the sandbox folder, where cloud items
 * are kept on the device, exists at its current place (the first launch creates it through the
 * install marker). Needs the storage permission; without it nothing is done.
 */
public final class SandboxMoveTask implements Task {

    public static final SandboxMoveTask INSTANCE = new SandboxMoveTask();

    private SandboxMoveTask() {
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }

    @Override
    public void handleError(Throwable e) {
        Log.error("SandboxUtils", e.getMessage(), e);
    }

    @Override
    public void onBeforeStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void run() {
        if (!AppContext.hasPermission(StorageUtils.STORAGE_PERMISSION)) {
            return;
        }
        File sandbox = SandboxUtils.getSandboxDir();
        if (!LocalFileUtils.ensureDirExists(sandbox)) {
            Log.warn("SandboxUtils", "Sandbox folder not available: ", sandbox);
        }
    }
}
