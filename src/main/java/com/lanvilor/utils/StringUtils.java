/*
 * String helpers for concatenation, joining, comparison, interning, case-insensitive prefix checks
 * and quote trimming, with null accepted as input.
 */
package com.lanvilor.utils;

public final class StringUtils {

    public static final int FLAG;

    static {
        FLAG = 0;
        int appFlag = AppConstants.FLAG;
    }

    /**
     * Null and empty values are skipped; no values, or a null array, gives "".
     */
    public static String concatStrings(String...values) {
        final String result;
        if (ArrayUtils.isArrayNotEmpty(values)) {
            final StringBuilder builder = new StringBuilder(1024);
            for (String value : values) {
                if (isNotEmpty(value)) {
                    builder.append(value);
                }
            }
            result = builder.toString();
        } else {
            result = "";
        }
        return result;
    }

    /**
     * The same reference, including both being null, counts as equal; a single null does not.
     * Unequal lengths fail before compareTo runs.
     */
    public static boolean isSameString(final String a, final String b) {
        if (a != b) {
            if (a != null && b != null) {
                if (a.length() == b.length()) {
                    return a.compareTo(b) == 0;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Strings of up to 128 chars go to String.intern. Longer ones are canonicalized through the
     * shared weak cache, so equal long strings share one instance. Null stays null.
     */
    public static String internString(final String string) {
        return string == null ? null : string.length() <= 128 ? string.intern() :
                AppConstants.CacheHolder.CACHE.canonicalize(string);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    /**
     * Unlike concatStrings, null elements are kept and appended as "null", e.g. ("-", "a", null)
     * gives "a-null"; a null or empty array gives "".
     */
    public static String joinStrings(String delimiter, String... strings) {
        if (ArrayUtils.isArrayNotEmpty(strings)) {
            final StringBuilder sb = new StringBuilder(1024);
            boolean first = true;
            for (String str: strings) {
                if (first) {
                    first = false;
                } else {
                    sb.append(delimiter);
                }
                sb.append(str);
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean startsWithIgnoreCase(String string, String prefix) {
        if (string == prefix) {
            return true;
        }

        if (string == null || prefix == null) {
            return false;
        }

        prefix = toLowerCaseSafe(prefix);
        int pc = prefix.length();
        if (string.length() - pc < 0) {
            return false;
        }

        for (int i = 0; pc-- > 0; ++i) {
            char sourceChar = string.charAt(i);
            char prefixChar = prefix.charAt(i);
            if (sourceChar != prefixChar && Character.toLowerCase(sourceChar) != prefixChar) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uses the locale-independent Character.toLowerCase on each char and returns the same instance
     * when nothing changes; null and empty strings pass through.
     */
    public static String toLowerCaseSafe(String string) {
        if (isNullOrEmpty(string)) {
            return string;
        }

        final char[] array = string.toCharArray();
        boolean changed = false;

        for (int i = 0; i < array.length; ++i) {
            char old = array[i];
            int lower = Character.toLowerCase((int) old);
            if (old != lower) {
                array[i] = (char) lower;
                changed = true;
            }
        }

        return changed ? new String(array) : string;
    }

    /**
     * Null becomes "". After trimming, one pair of matching ' or " quotes is removed without
     * trimming inside, e.g. " \" a \" " gives " a ".
     */
    public static String trimQuotes(String value) {
        value = value != null ? value.trim() : "";
        int end;
        if ((end = value.length()) >= 2) {
            char start;
            if (((start = value.charAt(0)) == '\"' || start == '\'') && start == value.charAt(end - 1)) {
                value = value.substring(1, end - 1);
            }
        }
        return value;
    }
}
