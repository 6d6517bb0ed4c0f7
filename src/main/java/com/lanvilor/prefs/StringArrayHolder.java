/*
 * Wraps a string array, built either from given values or by appending extra values to another
 * holder's array.
 */
package com.lanvilor.prefs;

import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.StringUtils;

import java.util.Arrays;

/**
 * An array of strings
 */
public class StringArrayHolder {
    private final String[] values;

    /**
     * Keeps the passed array itself, not a copy.
     */
    public StringArrayHolder(final String... array) {
        values = array;
    }

    /**
     * base must be non-null, since its field is read directly.
     */
    public StringArrayHolder(final StringArrayHolder base, final String... ext) {
        values = ArrayUtils.concatArrays(base.values, ext);
    }

    public String firstMatch(String needle) {
        return StringUtils.joinStrings(needle, values);
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
