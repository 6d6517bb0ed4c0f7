/*
 * Makes the executor for Threads.named: one core thread, the given name as thread prefix, and 60
 * idle seconds before that thread ends.
 */
package app.async;

import app.tasks2.UnaryFunction;

public final class ExecutorFactory implements UnaryFunction {
    public static final ExecutorFactory instance = new ExecutorFactory();

    private ExecutorFactory() {
    }

    @Override
    public final Object apply(Object arg) {
        String name = (String) arg;
        return new Threads.NamedScheduledExecutor(1, name, 1, 60);
    }
}
