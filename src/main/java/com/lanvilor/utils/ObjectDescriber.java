/*
 * Builds toString-style text for an object: a factory sets the label, chained add and addPair
 * calls append entries in order, and toString renders them as label{key: value, ...}. Keys that
 * are null, empty strings, empty collections or NULL_TOKEN are left out, so only the value shows.
 * String keys and values are wrapped in single quotes.
 */
package com.lanvilor.utils;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ObjectDescriber {

    /** Key that stands for a missing key; such entries print their value only. */
    private static final Object NULL_TOKEN = new Object();

    private static class Entry extends Pair<Object, Object> {

        public Entry(Object first, Object second) {
            super(first, second);
        }
    }

    private final String label;
    /**
     * Entries keep insertion order and duplicates; nothing is merged or sorted.
     */
    private final List<Entry> entries = new ArrayList<>(16);

    private boolean multiline = false;

    private ObjectDescriber(String label) {
        this.label = label;
    }

    public static ObjectDescriber forClass(Class<?> c) {
        return new ObjectDescriber(ClassUtils.getClassName(c));
    }

    public static ObjectDescriber forObject(Object o) {
        return new ObjectDescriber(Log.toLogString(o));
    }

    public static ObjectDescriber forName(String name) {
        return new ObjectDescriber(name);
    }

    public ObjectDescriber add(Object value) {
        // The empty-string key makes toString print this value without a key.
        entries.add(new Entry("", value));
        return this;
    }

    public ObjectDescriber addPair(Object key, Object value) {
        entries.add(new Entry(key, value));
        return this;
    }

    protected void appendValue(StringBuilder builder, Object value) {
        // Only String values are quoted; other CharSequence types, such as StringBuilder, print
        // bare through Log.stringify.
        final boolean stringValue = (value != null) && (value.getClass() == String.class);
        if (stringValue) {
            builder.append('\'');
        }
        builder.append(Log.stringify(value));
        if (stringValue) {
            builder.append('\'');
        }
    }

    public ObjectDescriber setMultiline(boolean value) {
        this.multiline = value;
        return this;
    }

    @Override
    public String toString() {
        final String result;
        // With no entries the label is returned as is, even when it is null or empty, and no
        // braces are added.
        if (ArrayUtils.isCollectionEmpty(entries)) {
            result = label;
        } else {
            final StringBuilder builder = new StringBuilder(1024);
            if (StringUtils.isNotEmpty(label)) {
                builder.append(label);
            }
            final boolean multiline = this.multiline;
            builder.append('{');
            // Multiline mode puts a newline after '{' and after each ", " separator, but none
            // before the closing '}'.
            if (multiline) {
                builder.append('\n');
            }
            boolean empty = true;
            for (Pair<Object, Object> entry : entries) {
                // For forName("User").addPair("n", a).add(b) the text is User{'n': A, B}, where A
                // and B are Log.stringify of a and b.
                boolean skip = false;
                if (empty) {
                    empty = false;
                } else {
                    builder.append(", ");
                    if (multiline) {
                        builder.append('\n');
                    }
                }
                final Object checkValue = entry.first;
                final Class<?> checkClass;
                if (checkValue != null && checkValue != NULL_TOKEN) {
                    checkClass = checkValue.getClass();
                    if (!checkClass.isPrimitive()) {
                        if (checkClass == String.class) {
                            skip = ((String) checkValue).isEmpty();
                        } else if (checkValue instanceof Collection<?>) {
                            skip = ((Collection<?>) checkValue).isEmpty();
                        }
                    }
                } else {
                    skip = true;
                }
                if (!skip) {
                    appendValue(builder, entry.first);
                    builder.append(": ");
                }
                appendValue(builder, entry.second);
            }
            builder.append('}');
            result = builder.toString();
        }
        return result;
    }
}
