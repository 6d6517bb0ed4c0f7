/*
 * Static logging helpers that prefix each tag with "TRuntime." and log only when Log.isLoggable
 * allows the level for that full tag. Messages are formatted with String.format only after that
 * check passes, so suppressed calls skip the formatting.
 */
package app.log;

import android.os.Build;
import android.util.Log;

import text.TextFormatter;

public final class TagLogger {

    public static void debug(String tag, String format, Object arg) {
        String fullTag = buildTag(tag);
        if (Log.isLoggable(fullTag, Log.DEBUG)) {
            Log.d(fullTag, String.format(format, arg));
        }
    }

    public static void debugArgs(String tag, String format, Object... args) {
        String fullTag = buildTag(tag);
        if (Log.isLoggable(fullTag, Log.DEBUG)) {
            Log.d(fullTag, String.format(format, args));
        }
    }

    /**
     * Unlike the other helpers, this logs the message as given, without formatting, together with
     * the throwable's stack trace.
     */
    public static void error(String tag, String message, Throwable error) {
        String fullTag = buildTag(tag);
        if (Log.isLoggable(fullTag, Log.ERROR)) {
            Log.e(fullTag, message, error);
        }
    }

    /**
     * Before Android O the full tag is cut to the 23-character tag limit of those releases;
     * "TRuntime." takes 9 characters, so a 19-character short tag becomes 28 and is trimmed to 23.
     */
    private static String buildTag(String shortTag) {
        String fullTag;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            fullTag = TextFormatter.concat("TRuntime.", shortTag);
            if (fullTag.length() > 23) {
                fullTag = fullTag.substring(0, 23);
            }
        } else {
            fullTag = TextFormatter.concat("TRuntime.", shortTag);
        }

        return fullTag;
    }

    public static void info(String tag, String format, Object arg) {
        String fullTag = buildTag(tag);
        if (Log.isLoggable(fullTag, Log.INFO)) {
            Log.i(fullTag, String.format(format, arg));
        }
    }

    public static void warn(String tag, String format, Object arg) {
        String fullTag = buildTag(tag);
        if (Log.isLoggable(fullTag, Log.WARN)) {
            Log.w(fullTag, String.format(format, arg));
        }
    }
}
