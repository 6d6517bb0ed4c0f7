/*
 * Routes work to the main-thread Handler, a lazily built background pool, a single-thread service
 * queue, and per-name single-thread executors. Each is built on first use, so the background pool
 * and its AsyncTask install appear at the first getBackgroundExecutor call. Main-thread posts from
 * postWithCallback take two hops: the service thread issues the Handler post later, so the
 * returned TaskWrapper exists before anything is queued there. Deferred and throttled work goes
 * through TaskThrottle, keyed by name.
 */
package app.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.dispatcher.Dispatcher;
import app.tasks2.BiCallback;
import app.tasks2.CachingLoader;
import app.tasks2.Consumer;
import app.tasks2.Task;
import app.tasks2.TargetCallback;
import app.tasks2.ViewTask;

import async.ThrottledTask;

import com.lanvilor.utils.ClassUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.WeakCanonicalSet;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Threads {
    private static final String TAG;
    private static final Thread mainThread;
    private static final LazyValue<Handler> handlerProvider;
    /**
     * No keep-alive is set for this executor, so its single thread is not timed out; it carries
     * the delayed main-thread posts and the throttle enqueues.
     */
    private static final LazyValue<NamedScheduledExecutor> serviceQueueProvider;
    private static final LazyValue<NamedScheduledExecutor> bgExecutorProvider;
    /**
     * One single-thread executor per name, made by ExecutorFactory on first use.
     */
    private static final CachingLoader<String, NamedScheduledExecutor> namedExecutors;

    public static final int ZERO = 0;

    static {
        // TAG is set first because logError and the warnings in createBackgroundExecutor read it.
        TAG = ClassUtils.getClassName(Threads.class);

        handlerProvider = new LazyValue(MainHandlerFactory.instance);
        serviceQueueProvider = new LazyValue<NamedScheduledExecutor>(ServiceExecutorFactory.instance);
        namedExecutors = new CachingLoader<String, NamedScheduledExecutor>(ExecutorFactory.instance);

        bgExecutorProvider = new LazyValue<>(Threads::createBackgroundExecutor);
        // Captured once at class load; isMainThread compares thread identity against it.
        mainThread = Looper.getMainLooper().getThread();
    }

    public static void logError(Throwable throwable) {
        TaskWrapper.logError(TAG, throwable);
    }

    /**
     * Creates the background executor and installs it as the AsyncTask pools.
     */
    public static NamedScheduledExecutor createBackgroundExecutor() {
        // Eight core threads named BgThread#1, BgThread#2 and so on; with keep-alive 60, even core
        // threads end after a minute idle and are recreated on demand.
        NamedScheduledExecutor executor = new NamedScheduledExecutor(8, "BgThread", 16, 60);
        // Only a true result from setStaticField logs the warning; false logs nothing and the
        // executor is still returned.
        if (ClassUtils.setStaticField(AsyncTask.class.getName(), "THREAD_POOL_EXECUTOR", executor)) {
            Log.warn(TAG, "AsyncTask.THREAD_POOL_EXECUTOR fixed");
        }
        // Same install for the androidx loader class, looked up by name.
        if (ClassUtils.setStaticField("androidx.loader.content.ModernAsyncTask", "THREAD_POOL_EXECUTOR", executor)) {
            Log.warn(TAG, "ModernAsyncTask.THREAD_POOL_EXECUTOR fixed");
        }
        return executor;
    }

    public static void scheduleDeferred(String name, Task task, long delayMillis) {
        Throttle throttle = TaskThrottle.getThrottle(name);
        // When cancelCurrent reports true, only the warning is added; the new task is enqueued
        // either way.
        if (throttle.cancelCurrent()) {
            Log.warn(TAG, "Ignore deferred task: ", name);
        }
        throttle.markStarted();
        throttle.enqueue(task, delayMillis, true);
    }

    public static <T> Dispatcher ifNotNull(T target, Consumer<T> consumer) {
        // The returned Dispatcher tells the caller which case happened: EmptyResult when the
        // consumer ran, and ImmediateExecutor when the target was null.
        if (target != null) {
            consumer.accept(target);
            return EmptyResult.instance;
        }
        return ImmediateExecutor.instance;
    }

    public static <T1, T2> Dispatcher ifBothNotNull(T1 first, T2 second, BiCallback<T1, T2> biCallback) {
        // Either value being null skips the callback and returns ImmediateExecutor.
        if (first == null || second == null) {
            return ImmediateExecutor.instance;
        }
        ((SignInErrorCallback) biCallback).invoke(first, second);
        return EmptyResult.instance;
    }

    /**
     * Same as scheduleDeferred: each call restarts the delay, so a burst under one key runs the
     * task once.
     */
    public static void executeDebounced(String key, Task task, long delayMillis) {
        scheduleDeferred(key, task, delayMillis);
    }

    /**
     * The executor of that name; tasks posted to it run one at a time in posting order.
     */
    public static NamedScheduledExecutor named(String name) {
        return namedExecutors.get(name);
    }

    /**
     * Runs the task on the background executor, even when called off the main thread.
     */
    public static Cancelable execute(Task task) {
        // Delay 0 means it runs as soon as a background pool thread is free.
        return scheduleWithCallback(task, null, 0L);
    }

    public static void execute(Runnable runnable) {
        // Goes straight to the pool without a TaskWrapper, so there is no Cancelable handle.
        getBackgroundExecutor().execute(runnable);
    }

    public static Cancelable executeDelayed(Task task, long delayMillis) {
        return scheduleWithCallback(task, null, delayMillis);
    }

    public static <T> Chain<T> newValueChain(T target) {
        return new ValueChain<>(target);
    }

    public static NamedScheduledExecutor getBackgroundExecutor() {
        return bgExecutorProvider.getValue();
    }

    public static Handler getMainHandler() {
        return handlerProvider.getValue();
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    /**
     * Runs the task off the main thread: from the main thread it goes to the
     * background executor, otherwise it runs at once.
     */
    public static void postToMain(Task task) {
        // Off the main thread the wrapper's runnable runs synchronously on the caller's thread, so
        // this returns only after the task finishes.
        if (isMainThread()) {
            scheduleWithCallback(task, null, 0L);
        } else {
            TaskWrapper.wrap(task).getRunnable().run();
        }
    }

    public static Cancelable scheduleDelayed(Task task, long delayMillis) {
        return scheduleWithCallback(task, null, delayMillis);
    }

    public static Cancelable scheduleWithCallback(Task task, Consumer<Task> consumer, long delayMillis) {
        TaskWrapper taskWrapper = TaskWrapper.wrap(task);
        // Delay is in milliseconds, e.g. executeDelayed(task, 250) runs the wrapper 250 ms after
        // scheduling, given a free pool thread.
        getBackgroundExecutor().schedule(taskWrapper.getRunnable(), delayMillis, TimeUnit.MILLISECONDS);
        // The wrapper itself is returned as the Cancelable handle.
        return taskWrapper;
    }

    /**
     * Runs the task on the main thread at most once per its interval under its id; the queueing
     * itself goes through the service queue.
     */
    public static void runThrottled(ThrottledTask task) {
        // The throttle enqueue runs later on the service queue thread, not on the caller's thread.
        executeOnServiceQueue(new DeferredTask(task.id, task, task.throttleMillis));
    }

    public static void executeOnServiceQueue(Runnable runnable) {
        // Zero delay: the runnable runs after any earlier items on the single service thread.
        serviceQueueProvider.getValue().schedule(runnable, 0L, TimeUnit.NANOSECONDS);
    }

    public static void scheduleOnServiceQueue(Runnable runnable, long delayMillis) {
        serviceQueueProvider.getValue().schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static <T> void postIfNotNull(T target, TargetCallback<? super T> targetCallback) {
        if (target != null) {
            runOrPost(new ViewTask<>(target, targetCallback));
        } else if (Log.isLoggable(Log.Level.WARN)) {
            Exception e = new IllegalThreadStateException("view is null");
            String message = e.getMessage();
            Log.warn(TAG, message == null ? "" : message, e);
        }
    }

    public static void runOrPost(Task task) {
        if (isMainThread()) {
            // On the main thread the task runs synchronously; elsewhere it takes the service-queue
            // hop in postWithCallback.
            TaskWrapper.wrap(task).getRunnable().run();
        } else {
            postWithCallback(task, null, 0L);
        }
    }

    /**
     * Same as runOrPost: at once on the main thread, otherwise posted to it.
     */
    public static void postOrRun(Task task) {
        runOrPost(task);
    }

    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            // Off the main thread the runnable is queued behind pending main-looper messages.
            getMainHandler().post(runnable);
        }
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        // Always posts, even when called on the main thread, unlike runOnMainThread.
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * Posts to the main handler under the token, so removeCallbacksAndMessages(token) drops it.
     */
    public static void postDelayedWithToken(Object token, Runnable runnable, long delayMillis) {
        // postAtTime uses the uptime clock, so the target is uptime plus the delay, e.g. uptime
        // 10000 with delay 300 gives 10300.
        getMainHandler().postAtTime(runnable, token, SystemClock.uptimeMillis() + delayMillis);
    }

    public static <T> Cancelable runOnView(T view, TargetCallback<? super T> targetCallback) {
        return runDelayed(view, targetCallback, 0L);
    }

    public static <T extends Activity> Cancelable runOnActivity(T activity, TargetCallback<? super T> targetCallback) {
        return runDelayed(activity, targetCallback, 0L);
    }

    public static <T> Cancelable runDelayed(T target, TargetCallback<? super T> targetCallback, long delayMillis) {
        // The target and callback are bundled into a ViewTask so they run together on the main
        // thread.
        return postWithCallback(new ViewTask<>(target, targetCallback), (Consumer<Task>) null, delayMillis);
    }

    public static Cancelable post(Task task) {
        return postWithCallback(task, (Consumer<Task>) null, 0L);
    }

    public static Cancelable postDelayed(Task task, long delayMillis) {
        return postWithCallback(task, (Consumer<Task>) null, delayMillis);
    }

    public static Cancelable postWithCallback(Task task, Consumer<Task> consumer, long delayMillis) {
        // The wrapper is tied to the main handler, which DelayedPost later posts its runnable to.
        TaskWrapper taskWrapper = new TaskWrapper(task, getMainHandler());
        // The delayed post to the main handler is issued from the service queue
        scheduleOnServiceQueue(new DelayedPost(taskWrapper, delayMillis), 0L);
        // The main handler only sees the post once the service thread runs DelayedPost, so the
        // real wait is delayMillis plus any service-queue backlog.
        return taskWrapper;
    }

    public static class NamedScheduledExecutor extends ScheduledThreadPoolExecutor {
        public NamedScheduledExecutor(int corePoolSize, String name, int maximumPoolSize, int keepAliveSeconds) {
            super(corePoolSize, new NamedThreadFactory(name));
            setMaximumPoolSize(maximumPoolSize);
            // With keepAliveSeconds 0, as the service queue uses, no timeout is set and core
            // threads live on; with 60, idle core threads end after 60 seconds.
            if (keepAliveSeconds > 0) {
                setKeepAliveTime(keepAliveSeconds, TimeUnit.SECONDS);
                allowCoreThreadTimeOut(true);
            }
        }

        /**
         * Runs the task on this executor; the tag names the task in the log.
         */
        public Cancelable post(String tag, Task task) {
            // The tag is used only in this debug log line; the task itself runs through a
            // TaskWrapper.
            Log.debug(TAG, "Post task: ", tag);
            TaskWrapper taskWrapper = TaskWrapper.wrap(task);
            execute(taskWrapper.getRunnable());
            return taskWrapper;
        }
    }

    public static class NamedThreadFactory implements ThreadFactory {
        private final String namePrefix;
        private final AtomicInteger threadCount;
        private final WeakCanonicalSet<Thread> threadRegistry;

        public NamedThreadFactory(String namePrefix) {
            // Counting starts at 1, so the first thread is named namePrefix#1, the next
            // namePrefix#2.
            this.threadCount = new AtomicInteger(1);
            this.threadRegistry = new WeakCanonicalSet<>();
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, this.namePrefix + "#" + this.threadCount.getAndIncrement());
            // Each new thread is passed to the registry before it is returned to the executor.
            this.threadRegistry.canonicalize(thread);
            return thread;
        }
    }
}
