package com.artifex.mupdf.viewer;

import com.lanvilor.CloudActivity;

/**
 * Runnable group: kind picks the action run on target. Kind 2: CloudActivity setup from its
 * intent.
 */
public final class h_2 implements Runnable {
    public final int kind;
    public final Object target;

    public h_2(Object target, int kind) {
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
