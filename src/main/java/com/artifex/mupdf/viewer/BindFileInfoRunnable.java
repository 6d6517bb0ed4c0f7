package com.artifex.mupdf.viewer;

import com.lanvilor.app.TutorialFragment;

/**
 * Runnable group with one captured value: kind picks the action. Kind 2: binds the file with
 * the given source id into a TutorialFragment.
 */
public final class BindFileInfoRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public BindFileInfoRunnable(Object target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                TutorialFragment.bindFileInfo((TutorialFragment) target, (String) value);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
