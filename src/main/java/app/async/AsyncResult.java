package app.async;

/**
 * Result of an asynchronous operation, handed to an app.tasks2.ResultHandler.
 */
public interface AsyncResult {
}
