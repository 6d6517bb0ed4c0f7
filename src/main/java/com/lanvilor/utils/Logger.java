package com.lanvilor.utils;

/**
 * The logging facade under the name some callers use: Log's levels (info, warn, debug, error,
 * verbose, d, e) plus log and a progress helper.
 */
public class Logger extends Log {

    public static void log(String tag, Object message, Throwable e) {
        debug(tag, message, e);
    }

    public static void log(String tag, Object... params) {
        debug(tag, params);
    }

    /** The share of total that is done, as a fraction from 0 to 1 (for example 512 of 2048 gives 0.25). */
    public static float formatProgress(long done, long total) {
        return ConvertUtils.percent(done, total) / 100f;
    }
}
