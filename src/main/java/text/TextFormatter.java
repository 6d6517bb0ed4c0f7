package text;

/**
 * One-line string joins used for log messages, selections and file names.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    public static String concat(Object first, Object second) {
        return String.valueOf(first) + second;
    }

    /**
     * Appends both pieces to the builder and returns its text.
     */
    public static String concat(StringBuilder builder, Object first, Object second) {
        return builder.append(first).append(second).toString();
    }

    public static String join(Object first, Object second) {
        return concat(first, second);
    }

    public static String join(StringBuilder builder, Object first, Object second) {
        return concat(builder, first, second);
    }

    public static String appendAll(StringBuilder builder, Object first, Object second) {
        return concat(builder, first, second);
    }

    public static String format(Object first, Object second) {
        return concat(first, second);
    }

    public static String withSuffix(Object text, Object suffix) {
        return concat(text, suffix);
    }
}
