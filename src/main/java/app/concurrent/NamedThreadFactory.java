/*
 * Creates threads from the default executor factory and gives every one the same fixed name. Each
 * thread runs its task through PriorityRunnable, so the priority is reset before the task runs.
 */
package app.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable task) {
        Thread newThread = defaultFactory.newThread(new PriorityRunnable(task));
        newThread.setName(name);
        return newThread;
    }
}
