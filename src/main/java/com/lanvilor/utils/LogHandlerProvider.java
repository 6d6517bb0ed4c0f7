/*
 * Creates a Handler on a newly started thread named LogHandlerThread, so work posted to it runs in
 * order off the caller's thread.
 */
package com.lanvilor.utils;

import android.os.Handler;
import android.os.HandlerThread;

import app.tasks2.ValueCallable;

public final class LogHandlerProvider implements ValueCallable {
    public static final LogHandlerProvider INSTANCE = new LogHandlerProvider();

    @Override
    public final Object call() {
        int i = Log.ZERO;
        HandlerThread handlerThread = new HandlerThread("LogHandlerThread");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    private LogHandlerProvider() {
    }
}
