/*
 * Creates general thread pools, single-thread executors and scheduled executors, each from a given
 * ThreadFactory and priority value; ExecutorFactoryProvider supplies the instance in use.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorFactory {
  public ExecutorService newThreadPoolExecutor(int maxPoolSize, ThreadFactory threadFactory,
                                               int priority);

  public ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, int priority);

  public ScheduledExecutorService newScheduledExecutor(int corePoolSize, ThreadFactory threadFactory,
                                                       int priority);
}
