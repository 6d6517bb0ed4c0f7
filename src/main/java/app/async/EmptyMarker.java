/*
 * Single shared Resolver.Token with no state; its constructor is private.
 */
package app.async;

public final class EmptyMarker implements Resolver.Token {
    public static final EmptyMarker instance = new EmptyMarker();

    private EmptyMarker() {
    }
}
