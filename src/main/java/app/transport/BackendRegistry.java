/*
 * Looks up a Backend by its backend name.
 */
package app.transport;

public interface BackendRegistry {
    Backend get(String backendName);
}
