/*
 * Splits a list literal into trimmed strings. One outer pair of [], () or {} is removed, and the
 * rest is split on ';' or ',' together with the whitespace around them. Empty items are dropped,
 * and one matching pair of single or double quotes is removed from each item. So "[a, \"b\"; 'c']"
 * gives a, b, c, and null or empty input gives an empty list.
 */
package com.lanvilor.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

@Deprecated
public class StringListParser {

    private static final String SEPARATOR = ";";
    private static final String[] QUOTES = {"\"", "\'"};
    private static final String[] BRACKET_PAIRS = {"[]", "()", "{}"};
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\s*([" + SEPARATOR + ",])\\s*");

    public static ArrayList<String> parse(String s) {
        if (!TextUtils.isEmpty(s)) {
            s = s.trim();
            s = s.trim();
            if (s.length() >= 2) {
                for (String pair : BRACKET_PAIRS) {
                    // Only a matching pair is removed, so "[a)" keeps both characters and is split
                    // as is.
                    if (s.startsWith(String.valueOf(pair.charAt(0))) && s.endsWith(String.valueOf(pair.charAt(1)))) {
                        s = s.substring(1, s.length() - 1);
                        break;
                    }
                }
            }
            // TextUtils.split returns an empty array for an empty string, so "[]" gives an empty
            // list.
            final String[] variables = TextUtils.split(s.trim(), SEPARATOR_PATTERN);
            final ArrayList<String> values = new ArrayList<>(variables.length);
            for (String v : variables) {
                v = v.trim();
                if (!TextUtils.isEmpty(v)) {
                    v = v.trim();
                    if (v.length() >= 2) {
                        for (String q : QUOTES) {
                            // Both ends must carry the same quote, so "'a\"" stays unchanged.
                            if (v.startsWith(q) && v.endsWith(q)) {
                                v = v.substring(1, v.length() - 1);
                                break;
                            }
                        }
                    }
                    v = v.trim();
                    values.add(v);
                }
            }
            return values;
        } else
            return new ArrayList<String>();
    }
}
