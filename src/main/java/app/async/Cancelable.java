package app.async;

/**
 * Handle that Threads returns for a posted or scheduled task.
 */
public interface Cancelable {
}
