/*
 * Creates the ServiceQueue executor with one thread; keep-alive 0 means no idle timeout is set, so
 * that thread stays up.
 */
package app.async;

import app.tasks2.ValueCallable;

public final class ServiceExecutorFactory implements ValueCallable {
    public static final ServiceExecutorFactory instance = new ServiceExecutorFactory();

    private ServiceExecutorFactory() {
    }

    @Override
    public final Object call() {
        return new Threads.NamedScheduledExecutor(1, "ServiceQueue", 1, 0);
    }
}
