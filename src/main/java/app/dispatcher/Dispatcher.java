package app.dispatcher;

/**
 * Result of Threads.ifNotNull / ifBothNotNull, and TaskWrapper's error path: execute runs the given
 * alternative only where the primary action did not happen (app.async.ImmediateExecutor); by
 * default (app.async.EmptyResult) it does nothing.
 */
public class Dispatcher {

    public void execute(Runnable task) {
    }
}
