/*
 * Starts a VIEW intent for a URI from the application context, and logs a warning instead of
 * failing when no app can handle it.
 */
package com.lanvilor.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web address in the browser (or whichever app handles it).
 */
public final class ExternalUrlOpener {

    private ExternalUrlOpener() {
    }

    public static void open(Uri uri) {
        if (uri == null) {
            return;
        }
        Context context = AppContext.getApplication();
        // NEW_TASK is needed because the intent is started from the Application, not from an
        // activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.warn("ExternalUrlOpener", "No app opens ", uri);
        }
    }
}
