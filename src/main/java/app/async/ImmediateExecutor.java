/*
 * Dispatcher that Threads returns when a null check fails; it runs each task at once on the
 * calling thread, cast to CallbackRunnable.
 */
package app.async;

import app.dispatch2.CallbackRunnable;
import app.dispatcher.Dispatcher;

public class ImmediateExecutor extends Dispatcher {
    static final ImmediateExecutor instance = new ImmediateExecutor();

    @Override
    public void execute(Runnable task) {
        ((CallbackRunnable) task).run();
    }
}
