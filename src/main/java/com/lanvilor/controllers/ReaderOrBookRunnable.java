/*
 * Runnable that, for kind 0, calls runOpenInReader on a reader-installed receiver, and for any
 * other kind calls doNextPage on an OpenBookController.
 */
package com.lanvilor.controllers;

public final class ReaderOrBookRunnable implements Runnable {

    public final int kind;

    public final Object target;

    public ReaderOrBookRunnable(final Object target, final int value) {
        this.kind = value;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(kind) {
        case 0: 
            ((ForSharedReaderController.ReaderInstalledReceiver) target).runOpenInReader();
            return;
        default: 
            ((OpenBookController) target).doNextPage();
            return;
        }
    }
}
