package app.ipc2;

/**
 * Starts a StringBuilder with two pieces, for callers that append more.
 */
public final class QueryStringBuilder {

    private QueryStringBuilder() {
    }

    public static StringBuilder start(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder concat(String first, String second) {
        return start(first, second);
    }
}
