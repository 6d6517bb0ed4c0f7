/*
 * Static helpers that each return a new StringBuilder holding the start text; every named variant
 * delegates to create, so all of them behave alike.
 */
package text;

/**
 * Starts a StringBuilder with a first piece of text, for one-line message building.
 */
public final class MessageBuilder {

    private MessageBuilder() {
    }

    public static StringBuilder create(String start) {
        // Each call yields a fresh builder, so callers never share one; a null start throws from
        // the StringBuilder constructor.
        return new StringBuilder(start);
    }

    public static StringBuilder of(String start) {
        return create(start);
    }

    public static StringBuilder start(String start) {
        return create(start);
    }

    public static StringBuilder startWith(String start) {
        return create(start);
    }

    public static StringBuilder newBuilder(String start) {
        return create(start);
    }

    public static StringBuilder builderOf(String start) {
        return create(start);
    }
}
