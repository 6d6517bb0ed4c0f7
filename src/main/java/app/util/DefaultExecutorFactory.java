/*
 * Default ExecutorFactory that builds pools from java.util.concurrent, each wrapped so callers
 * can't cast back and reconfigure it. Single-thread executors are fixed pools of one thread.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class DefaultExecutorFactory implements ExecutorFactory {

  @Override
  public final ScheduledExecutorService newScheduledExecutor(int corePoolSize,
                                                             ThreadFactory threadFactory, int priority) {
    return Executors.unconfigurableScheduledExecutorService(
            Executors.newScheduledThreadPool(corePoolSize, threadFactory));
  }

  @Override
  public final ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, int priority) {
    return newThreadPoolExecutor(1, threadFactory, 9);
  }

  @Override
  public final ExecutorService newThreadPoolExecutor(int maxPoolSize, ThreadFactory threadFactory,
                                                     int priority) {
    // Core and maximum sizes are equal and the queue is unbounded, so at most maxPoolSize threads
    // run and extra tasks wait instead of being rejected.
    ThreadPoolExecutor threadPoolExecutor =
            new ThreadPoolExecutor(maxPoolSize, maxPoolSize, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue(), threadFactory);
    // Lets even core threads exit after 60 idle seconds, so an unused pool holds no threads.
    threadPoolExecutor.allowCoreThreadTimeOut(true);
    return Executors.unconfigurableExecutorService(threadPoolExecutor);
  }
}
