/*
 * Parses loose "key=value; key2:value2" text into an ordered list of map entries. parse strips one
 * outer pair of brackets and splits on semicolons. For each item it looks for a separator that
 * occurs exactly once, taking quotes around the item into account. Items with no usable separator
 * become keys with an empty value. KeyValueEntry is the mutable Entry used for the results.
 */
package com.lanvilor.sdk.wrapper.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map.Entry;

import text.TextFormatter;

public class KeyValueParser {

    private static final String[] QUOTE_CHARS = { "\"", "'" };
    private static final String[] BRACKET_PAIRS = { "[]", "()", "{}", };
    private static final String[] SEPARATORS = { "=", ":", ".", };

    /**
     * Null or empty input gives an empty list. Entries keep input order, and duplicate keys are
     * all kept. For example, "[a=1; 'b'='x'; c]" loses its brackets and yields (a,1), (b,x) and
     * (c,"").
     */
    public static ArrayList<Entry<String, String>> parse(final String value) {
        final ArrayList<Entry<String, String>> results = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            final String[] keyValues = stripBrackets(value.trim()).split(";");
            for (String item : keyValues) {
                item = item.trim();

                if (!TextUtils.isEmpty(item)) {
                    boolean added = false;

                    boolean withSeparator = false;
                    // "=" and ":" are tried before ".", so "ver=1.2" gives key "ver" and value "1.2".
                    for (String separator : SEPARATORS) {
                        if (item.contains(separator)) {
                            withSeparator = true;
                            break;
                        }
                    }

                    if (!withSeparator) {
                        results.add(new KeyValueEntry<>(stripQuotes(item), ""));
                        added = true;
                    } else {
                        // Quotes at the item's ends widen the separator: for "'k'='v'" it becomes
                        // "'='", so the quote characters next to the separator are consumed with
                        // it.
                        boolean startsWithQuote = new ArrayList<>(Arrays.asList(QUOTE_CHARS)).contains(String
                                .valueOf(item.charAt(0)));
                        boolean endsWithQuote = new ArrayList<>(Arrays.asList(QUOTE_CHARS)).contains(String
                                .valueOf(item.charAt(item.length() - 1)));
                        String startWithQuote = String.valueOf(item.charAt(0));
                        String endWithQuote = String.valueOf(item.charAt(item.length() - 1));

                        for (String separator : SEPARATORS) {
                            if (startsWithQuote) {
                                separator = TextFormatter.concat(startWithQuote, separator);
                            }
                            if (endsWithQuote) {
                                separator = TextFormatter.concat(separator, endWithQuote);
                            }

                            // indexOf > 0 means a separator at the very start does not count, so
                            // ":x" never splits.
                            boolean containsSeparator = item.indexOf(separator) > 0;
                            if (containsSeparator) {
                                int count = 0;
                                int index = item.indexOf(separator);
                                while (index != -1) {
                                    count++;
                                    index = item.indexOf(separator, index + separator.length());
                                }

                                // A separator that appears more than once is skipped and the next
                                // one is tried. "a=1=2" fails on "=", has no ":" or ".", and ends
                                // up as key "a=1=2" with an empty value.
                                if (count != 1) {
                                    continue;
                                }

                                index = item.indexOf(separator);

                                String key = item.substring(0, index);
                                String val = item.substring(index + separator.length(), item.length());

                                // Drops the opening quote. The closing quote was consumed with the
                                // separator or is trimmed from the value below.
                                if (startsWithQuote) {
                                    key = key.substring(1);
                                }

                                if (endsWithQuote && !val.isEmpty()) {
                                    val = val.substring(0, val.length() - 1);
                                }

                                // The value may itself be bracketed, so "x=[1]" gives "1", but it
                                // is not split further.
                                results.add(new KeyValueEntry<>(key.trim(), stripBrackets(val.trim())));
                                added = true;
                                break;
                            }
                        }
                    }

                    // Fallback for when every separator occurred zero times or more than once.
                    if (!added) {
                        results.add(new KeyValueEntry<>(stripQuotes(item), ""));
                    }
                }
            }
        }

        return results;
    }

    private static String stripBrackets(String value) {
        for (String pair : BRACKET_PAIRS) {
            // Only one pair is removed, so "[[a]]" becomes "[a]".
            if (value.startsWith("" + pair.charAt(0)) && value.endsWith("" + pair.charAt(1))) {
                value = value.substring(1, value.length() - 1);
                break;
            }
        }
        return value.trim();
    }

    private static String stripQuotes(final String value) {
        String result = value.trim();
        for (String quote : QUOTE_CHARS) {
            if (result.startsWith(quote) && result.endsWith(quote)) {
                result = result.substring(1, result.length() - 1);
                break;
            }
        }
        return result.trim();
    }

    /**
     * Simple key/value holder: the key is fixed, and setValue replaces the value and returns the
     * previous one. It does not override equals or hashCode.
     */
    public static final class KeyValueEntry<K, V> implements Entry<K, V> {

        private final K key;
        private V value;

        public KeyValueEntry(final K key, final V value) {
            super();
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(final V object) {
            V old = this.value;
            this.value = object;
            return old;
        }
    }
}
