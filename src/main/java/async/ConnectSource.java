package async;

/**
 * A source of connection-state changes, handed to the listeners of such changes.
 */
public interface ConnectSource {
}
