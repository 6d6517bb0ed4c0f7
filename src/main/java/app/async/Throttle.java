/*
 * Limits how often a keyed task runs. enqueue runs a task at once when at least the interval has
 * passed since the last run; otherwise it schedules the task on a shared Timer for the remaining
 * time. Each throttle keeps at most one pending ScheduledTask. pendingTask is swapped with
 * compare-and-set, so when a timer firing, a cancel and a new schedule race, only one of them acts
 * and the others are logged. Each run also queues a purge of idle throttles after the interval.
 */
package app.async;

import android.os.SystemClock;

import app.notification.message.ActionTask;
import app.tasks2.BiCallback;
import app.tasks2.Task;

import com.lanvilor.utils.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class Throttle {
    private final AtomicLong lastRunTime = new AtomicLong(0L);
    private final AtomicLong interval = new AtomicLong(0L);
    private final AtomicReference<Throttle.ScheduledTask> pendingTask = new AtomicReference<>(null);
    private final String key;
    static final String tag = Log.setTagLevel(Throttle.class, Log.Level.WARN);
    private static final Timer timer = new Timer("ThrottleTaskTimer");

    public Throttle(String key) {
        this.key = key;
    }

    public static void runPending(Throttle t, boolean onCaller, Throttle.ScheduledTask stt, Task task) {
        // The swap succeeds only if this task is still the pending one; if it was cancelled or
        // replaced, it is skipped rather than run.
        if(t.pendingTask.compareAndSet(stt, null)) {
            t.execute(task, onCaller);
        } else {
            Log.warn(tag, new Object[]{"Concurrent skip runnable task [run]: ", t.key});
        }

    }

    static void cancelPending(Throttle t, Throttle.ScheduledTask stt) {
        if(t.pendingTask.compareAndSet(stt, null)) {
            Log.warn(tag, new Object[]{"Skip runnable task: ", t.key});
        } else {
            Log.warn(tag, new Object[]{"Concurrent cancel runnable task: ", t.key});
        }

    }

    private synchronized void schedule(Task task, long interval, boolean onCaller) {
        Throttle.ScheduledTask stt = this.pendingTask.get();
        // A waiting task is cancelled and replaced, so the latest task wins; the anonymous cancel
        // below always returns true, so replacement always goes ahead.
        if(stt == null || stt.cancel()) {
            ScheduledTask next = new ScheduledTask(task, (sst, r) -> {
                Throttle.runPending(this, onCaller, sst, r);
            }) {
                @Override
                public boolean cancel() {
                    if(!this.isCancelled()) {
                        super.cancel();
                        Throttle.cancelPending(Throttle.this, this);
                    }

                    return true;
                }
            };
            // If pendingTask is no longer null here, the new task is cancelled instead of
            // scheduled.
            if(this.pendingTask.compareAndSet(null, next)) {
                if(!next.isCancelled()) {
                    timer.schedule(next, interval);
                }

            } else {
                next.cancel();
                Log.error(tag, new Object[]{"Concurrent skip runnable task [start]: ", this.key});
            }
        }
    }

    private void execute(Task r, boolean onCaller) {
        this.lastRunTime.set(SystemClock.uptimeMillis());
        Log.info(tag, new Object[]{"Execute runnable task: ", this.key});
        if(onCaller) {
            Threads.scheduleDelayed(r, 0L);
        } else {
            Threads.postDelayed(r, 0L);
        }

        Threads.scheduleOnServiceQueue(TaskThrottle::purgeExpired, this.interval.get());
    }

    public static void cancelTimer() {
        Threads.postToMain(new ActionTask(timer, 4));
    }

    public boolean cancelCurrent() {
        // The slot is cleared before cancelling, so a timer run racing with this finds nothing
        // pending, its swap in runPending fails and the task is skipped.
        TimerTask stt = this.pendingTask.getAndSet(null);
        boolean cancelled = false;
        if(stt != null) {
            stt.cancel();
            cancelled = true;
        }

        if(cancelled) {
            Log.verbose(tag, "Cancelled current task");
            return true;
        } else {
            return false;
        }
    }

    public synchronized void enqueue(Task task, long interval, boolean deterministic) {
        Log.info(tag, new Object[]{"Queue runnable task: ", this.key});
        this.interval.set(interval);
        // With an interval of 1000 ms and a last run 300 ms ago, elapsed is 300, so the task is
        // scheduled 700 ms out. With no earlier run, lastRunTime is 0, so elapsed equals the
        // uptime and normally exceeds the interval.
        long elapsed = SystemClock.uptimeMillis() - this.lastRunTime.get();
        if(elapsed >= interval) {
            this.execute(task, deterministic);
        } else {
            this.schedule(task, interval - elapsed, deterministic);
        }

    }

    public boolean isExpired(long now) {
        boolean expired = false;
        if(this.pendingTask.get() == null) {
            long last = this.lastRunTime.get();
            // A throttle that never ran has lastRunTime 0 and is never treated as expired.
            if(last > 0L) {
                long intr = this.interval.get();
                expired = now - last > intr;
            }
        }

        return expired;
    }

    void markStarted() {
        this.lastRunTime.set(SystemClock.uptimeMillis());
    }

    public static class ScheduledTask extends TimerTask {
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        private Task runnable;
        private BiCallback<ScheduledTask, Task> callback;

        public ScheduledTask(Task runnable, BiCallback<ScheduledTask, Task> callback) {
            this.runnable = runnable;
            this.callback = callback;
        }

        public boolean isCancelled() {
            return this.cancelled.get();
        }

        @Override
        public boolean cancel() {
            this.callback = null;
            this.runnable = null;
            this.cancelled.set(true);
            return super.cancel();
        }

        @Override
        public void run() {
            BiCallback<ScheduledTask, Task> cb = this.callback;
            Task r = this.runnable;
            // A cancelled task has null fields and does nothing; after a run the fields are
            // dropped so the task and callback are not retained.
            if(cb != null && r != null) {
                cb.invoke(this, r);
            }

            this.callback = null;
            this.runnable = null;
        }
    }
}
