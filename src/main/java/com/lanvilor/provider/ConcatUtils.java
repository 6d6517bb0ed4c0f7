/*
 * Joins the four arguments as text with no separators, e.g. ("a", 1, "-", 2) gives "a1-2".
 */
package com.lanvilor.provider;

public final class ConcatUtils {
    public static String concat(final String sql, final int begin, final String def, final int end) {
        return sql + begin + def + end;
    }
}
