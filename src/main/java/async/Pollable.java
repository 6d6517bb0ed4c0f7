package async;

/**
 * A helper that starts its work when polled.
 */
public interface Pollable {
    void poll();
}
