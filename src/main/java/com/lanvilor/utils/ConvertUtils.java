/*
 * Static helpers that turn strings into typed values (EXIF dates, enums, ints, durations, JSON
 * objects, arbitrary classes), format sizes and durations for display, and combine hash codes.
 * fromJson and the last fallback of parseValue share the single Gson instance, and parseValue
 * hands enums to parseEnum. Most parsers return null or the caller's default instead of throwing;
 * the numeric branches of parseValue are the exception.
 */
package com.lanvilor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.lanvilor.types.Duration;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ConvertUtils {
    public static final int NONE = 0;
    public static final int DEFAULT_VALUE = 0;

    /**
     * SimpleDateFormat keeps mutable parse state, so each thread gets its own instance through
     * ThreadLocal. No time zone is set, so text is read in the device's default zone.
     */
    private static final ThreadLocal<SimpleDateFormat> EXIF_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        }
    };

    static {
        // Instance is created but never stored
        new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat("dd.MM.yyyy", Locale.US);
            }
        };
    }

    /**
     * Two nulls are equal and one null equals nothing. Otherwise the millisecond instants are
     * compared.
     */
    public static boolean datesEqual(Date lhs, Date rhs) {
        if(lhs == rhs) {
            return true;
        }

        if(lhs == null || rhs == null) {
            return false;
        }

        return lhs.getTime() == rhs.getTime();
    }

    /**
     * Null or empty input returns null without logging. Any parse failure is logged with its
     * message and also returns null. The calendar round trip hands back a Date for the instant the
     * formatter produced.
     */
    public static Date parseExifDate(String dateString) {
        try {
            if (!TextUtils.isEmpty(dateString)) {
                Date date = EXIF_DATE_FORMAT.get().parse(dateString);
                GregorianCalendar greg = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                greg.setTime(date);
                greg.setTimeZone(TimeZone.getDefault());
                date = greg.getTime();
                return date;
            }
        } catch (Exception e) {
            Log.error("ConvertUtils", e.getMessage());
        }
        return null;
    }

    /**
     * Formatting goes through Android's Formatter with the application context, so number style
     * and units follow the device's resources.
     */
    public static String formatFileSize(long size) {
        Context context = AppContext.getApplication();
        return Formatter.formatShortFileSize(context, size);
    }

    public static String formatSizeRatio(long progress, long total) {
        return formatFileSize(progress) + " / " + formatFileSize(total);
    }

    /**
     * Null or empty text and malformed JSON both return null, and the syntax error is dropped
     * without logging. Other Gson exceptions still reach the caller.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        T result = null;

        try {
            if (!TextUtils.isEmpty(json)) {
                result = getGson().fromJson(json, clazz);
            }
        } catch (JsonSyntaxException e) {
            // Do nothing
        }

        return result;
    }

    /**
     * Matches each constant's toString() ignoring case, not name(), so an enum that overrides
     * toString is matched by that text. A null string or a non-enum class returns the default
     * silently. A miss on an enum logs a warning first.
     */
    public static <E> E parseEnum(String s, Class<E> clazz, E defaultValue) {
        if (s != null && clazz.isEnum()) {
            for (E value : clazz.getEnumConstants()) {
                String name = value.toString();
                if (name != null && name.equalsIgnoreCase(s)) {
                    return value;
                }
            }

            Log.warn("ConvertUtils", "Not found Enum for name: ", s, "; Enum class: ", clazz.getName());
        }

        return defaultValue;
    }

    /**
     * One Gson instance serves fromJson, parseValue and outside callers through getGson. Gson
     * instances can be shared across threads.
     */
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    /**
     * Folds hash codes as Arrays.hashCode does, but in a long, with null counting as 0, then takes
     * the absolute value. Example: ("a", null) gives 31*97 + 0 = 3007, and no arguments give 0.
     */
    public static long hashAll(Object... objects) {
        long result = 0;
        for (Object o : objects) {
            long h = o != null ? o.hashCode() : 0;
            result = 31 * result + h;
        }
        return Math.abs(result);
    }

    /**
     * Rounds to the nearest whole percent with float math: percent(1, 3) = round(33.33) = 33 and
     * percent(2, 3) = 67. A count of zero or less gives 0 instead of dividing.
     */
    public static int percent(long value, long count) {
        return count > 0 ? Math.round(value * 100f / count) : 0;
    }

    /**
     * The default is used only for null or empty text. Any other text gets whatever Duration.parse
     * returns or throws.
     */
    public static long parseDuration(String durationStr, long defaultValue) {
        long duration = defaultValue;
        if (!TextUtils.isEmpty(durationStr)) {
            Duration d = Duration.parse(durationStr);
            duration = d.getMillis();
        }
        return duration;
    }

    @SuppressLint("DefaultLocale")
    public static String formatDuration(int seconds) {
        // Negative input shows a placeholder instead of signed digits.
        if (seconds < 0) {
            return "--:--";
        }

        // Example: 3725 seconds gives sec 5, min 2 and hours 1, printed as "1:02:05". 125 seconds
        // gives "02:05". Minutes wrap at 60 because whole hours are printed separately.
        int sec = seconds % 60;
        int min = seconds / 60 % 60;
        int hours = seconds / 3600;

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, min, sec);
        }

        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Null or empty text returns the default without logging. Text such as "12a", or a value
     * outside int range, is logged and the default is kept.
     */
    public static int parseIntOrDefault(String s, int defaultValue) {
        int result = defaultValue;
        if (!TextUtils.isEmpty(s)) {
            try {
                result = Integer.valueOf(s);
            } catch (Exception e) {
                Log.error("ConvertUtils", e.getMessage(), e);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <V> V parseValue(String raw, Class<V> valueClass) {
        V value = null;
        if (raw != null) {
            if (valueClass.isEnum()) {
                value = (V) ConvertUtils.parseEnum(raw, valueClass, null);
            } else if (valueClass == String.class) {
                value = (V) raw;
            } else if (valueClass == Boolean.class) {
                // Matching ignores case, so "ON", "True" and "1" give TRUE. Any other text matches
                // no case and leaves the result null.
                switch (raw.toLowerCase()) {
                    case "0":
                    case "off":
                    case "false":
                        value = (V) Boolean.FALSE;
                        break;
                    case "1":
                    case "on":
                    case "true":
                        value = (V) Boolean.TRUE;
                        break;
                }
            } else if (valueClass == Integer.class) {
                // Unlike the final branch, a NumberFormatException from these numeric parses is
                // not caught and reaches the caller.
                value = (V) Integer.valueOf(Integer.parseInt(raw));
            } else if (valueClass == Long.class) {
                value = (V) Long.valueOf(Long.parseLong(raw));
            } else if (valueClass == Float.class) {
                value = (V) Float.valueOf(Float.parseFloat(raw));
            } else {
                try {
                    try {
                        value = ClassUtils.construct(valueClass, raw);
                    } catch (Exception ignored) {
                        Log.error("ConvertUtils", ignored);
                        value = getGson().fromJson(raw, valueClass);
                    }
                } catch (Throwable throwable1) {
                    Log.error("ConvertUtils", throwable1);
                    Log.error("ConvertUtils", "Fail convert string \"", raw, "\" to type ", valueClass.getName());
                }
            }
        }

        return value;
    }

    /**
     * Single-value form of hashAll: the absolute hash code of the value, or 0 for null.
     */
    public static long hash(Object value) {
        return hashAll(value);
    }

    /** Same as formatDuration: seconds as "mm:ss" or "h:mm:ss". */
    public static String formatTime(int seconds) {
        return formatDuration(seconds);
    }
}
