package com.artifex.mupdf.viewer;

import com.lanvilor.CloudActivity;

/**
 * Runnable group: kind picks the action run on target. Kind 2: CloudActivity setup from its
 * intent.
 */
public final class TriggerSetupRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TriggerSetupRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                CloudActivity.triggerSetup((CloudActivity) target);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
