/*
 * Pairs a payload with the BoundKey subclass it belongs to.
 */
package app.async;

public interface Keyed {
    Class<? extends BoundKey> getKeyClass();

    Object getPayload();
}
