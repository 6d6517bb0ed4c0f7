/*
 * Closes a writer passed in as the consumer's argument. It ignores null and logs an IOException at
 * debug level instead of throwing it.
 */
package com.lanvilor.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStreamWriter;

import app.tasks2.Consumer;

public final class QuietCloser implements Consumer {
    public static final QuietCloser INSTANCE = new QuietCloser();

    @Override
    public final void accept(Object obj) {
        // An argument that is not an OutputStreamWriter throws ClassCastException.
        Closeable closeable = (OutputStreamWriter) obj;
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.debug("IOUtils", e.getMessage(), e);
            }
        }
    }

    private QuietCloser() {
    }
}
