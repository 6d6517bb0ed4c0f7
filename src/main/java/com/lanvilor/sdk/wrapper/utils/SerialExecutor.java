/*
 * Runs submitted tasks one at a time on a delegate executor, starting each only after the previous
 * one finishes. execute queues a wrapper and starts the queue if nothing is active. Each wrapper
 * runs its task and then calls scheduleNext, which polls the next wrapper into activeTask. A
 * SerialRunnable instead moves its work to the UI thread and schedules the next task from there,
 * so the queue also waits for the UI-thread part.
 */
package com.lanvilor.sdk.wrapper.utils;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Запускаем задачи последовательно.
 */
public class SerialExecutor implements Executor {

    final Executor delegate;
    final Queue<Runnable> tasks = new ArrayDeque<>();
    /**
     * Non-null from the moment a wrapper is handed to the delegate until scheduleNext finds the
     * queue empty; execute reads it to decide whether to start the queue.
     */
    Runnable activeTask;

    SerialExecutor(Executor executor) {
        this.delegate = executor;
    }

    public static abstract class BaseSerialRunnable implements Runnable {
        // nothing
    }

    public static class SerialRunnable extends BaseSerialRunnable {
        private Runnable runnable;
        private SerialExecutor executor;

        public SerialRunnable(final Runnable runnable, final SerialExecutor executor) {
            this.runnable = runnable;
            this.executor = executor;
        }

        @Override
        public void run() {
            // Returns at once; runTask schedules the next task after the wrapped runnable has run
            // on the UI thread.
            PackageUtils.runInUIThread(() -> runTask(this));
        }

        public static void runTask(SerialRunnable serialRunnable) {
            try {
                serialRunnable.runnable.run();
            } finally {
                serialRunnable.executor.scheduleNext();
            }
        }
    }

    public static void runAndScheduleNext(SerialExecutor serialExecutor, Runnable r) {
        try {
            r.run();
        } finally {
            // A SerialRunnable schedules the next task itself once its UI-thread work ends, so
            // scheduling here too would start the following task early.
            if (!(r instanceof SerialRunnable)) {
                serialExecutor.scheduleNext();
            }
        }
    }

    protected synchronized void scheduleNext() {
        // The assignment also clears activeTask when the queue is empty, letting the next execute
        // start the queue again.
        if ((activeTask = tasks.poll()) != null) {
            delegate.execute(activeTask);
        }
    }

    @Override
    public synchronized void execute(final Runnable command) {
        // The wrapper makes scheduleNext follow the command even if the command throws.
        tasks.add(() -> runAndScheduleNext(this, command));
        if (activeTask == null) {
            scheduleNext();
        }
    }
}
