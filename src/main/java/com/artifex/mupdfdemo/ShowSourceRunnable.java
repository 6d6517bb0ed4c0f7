package com.artifex.mupdfdemo;

import android.os.Bundle;

import app.preview.LibraryFragment;

/**
 * Runnable group with one captured value: kind picks the action. Kind 4: the library shows the
 * item named by the given arguments.
 */
public final class ShowSourceRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public ShowSourceRunnable(Object target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
                LibraryFragment.showSourceFromArguments((LibraryFragment) target, (Bundle) value);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
