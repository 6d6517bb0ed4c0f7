/*
 * Defers one of two calls chosen by the kind code. 0 applies notification info to a notification
 * bar view, and any other value runs a search click on a ForSharedListener for a category. Target
 * and argument types must fit the kind.
 */
package com.lanvilor.controllers;

public final class NotifyOrSearchRunnable implements Runnable {

    public final int kind;

    public final Object target;

    public final Object argument;

    public NotifyOrSearchRunnable(final Object target, final Object argument, final int value) {
        this.kind = value;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch(kind) {
        case 0: 
            NotificationController.applyInfo((INotificationBarView) target, (NotificationController.NotificationsInfo) argument);
            return;
        default: 
            ForSharedListener.runSearchClick((ForSharedListener) target, (SearchController.SearchCategory) argument);
            return;
        }
    }
}
