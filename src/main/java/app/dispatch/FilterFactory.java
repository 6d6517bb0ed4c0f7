package app.dispatch;

import android.content.IntentFilter;

/**
 * Small builders shared by generated classes and toString methods: empty intent filters that the
 * caller fills with actions, and "value, closing quote, next label" appends.
 */
public final class FilterFactory {

    private FilterFactory() {
    }

    public static IntentFilter create() {
        return new IntentFilter();
    }

    public static IntentFilter createFilter() {
        return new IntentFilter();
    }

    /**
     * Appends the value, then the closing character, then the label of the next field. For
     * example ("abc", '\'', ", name='") appends abc', name='.
     */
    public static StringBuilder appendField(StringBuilder builder, String value, char closing, String nextLabel) {
        builder.append(value);
        builder.append(closing);
        builder.append(nextLabel);
        return builder;
    }
}
