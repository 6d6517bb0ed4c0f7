/*
 * Defers one of two controller calls behind a Runnable. Kind 0 reports an export error for the
 * given export info on an ExportFileController, and any other kind passes a string and a runnable
 * to NotificationController.rejectInBackground.
 */
package com.lanvilor.controllers;

public final class DispatchRunnable implements Runnable {

    public final int kind;

    public final Object target;

    public final Object argument;

    public DispatchRunnable(final Object target, final Object argument, final int value) {
        this.kind = value;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch(kind) {
        case 0: 
            ((ExportFileController) target).onExportError((ExportFileController.ExportFileInfo) argument);
            return;
        default: 
            NotificationController.rejectInBackground((String) target, (Runnable) argument);
            return;
        }
    }
}
