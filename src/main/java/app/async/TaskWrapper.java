/*
 * Wraps a Task to add timing, creation-site capture and error routing around the lifecycle hooks
 * it forwards. The StackException made at construction lets errors and slow-task warnings show
 * where the task was wrapped. onBeforeStart stamps the start time and removes the timeout runnable
 * from the handler. onComplete warns when the run took too long, and onFinished opens the
 * condition variable and drops the error handler. Static listeners hear of errors logged off the
 * main thread.
 */
package app.async;

import android.os.ConditionVariable;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;

import app.dispatcher.Dispatcher;
import app.dispatch2.CallbackRunnable;
import app.tasks2.Consumer;
import app.tasks2.Task;
import app.tasks3.DispatchTask;

import com.lanvilor.exceptions.StackException;
import com.lanvilor.utils.ActivityRestarter;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

public final class TaskWrapper implements Task, Cancelable {
    private static final ArrayList<ErrorListener> errorListeners = new ArrayList<>();
    private final Task task;
    private final Handler handler;
    private final Runnable timeoutRunnable;
    private final ConditionVariable finished = new ConditionVariable();
    private long startTime;
    private final StackException stackException;
    private Consumer<Throwable> errorHandler;

    private TaskWrapper(Task task) {
        this.stackException = new StackException();
        this.task = task;
        this.handler = null;
        this.timeoutRunnable = new DispatchTask(this, 6);
    }

    public static void logError(String messagePrefix, Throwable error) {
        Log.error(messagePrefix, error);
        int flag = ActivityRestarter.ZERO;
        if(!Threads.isMainThread()) {
            ArrayList<ErrorListener> listeners = errorListeners;
            // Listeners run while the list's lock is held, and only for errors logged off the main
            // thread.
            synchronized(listeners) {
                for(TaskWrapper.ErrorListener listener : listeners) {
                    listener.onError(error);
                }
            }
        }

    }

    public static TaskWrapper wrap(Task task) {
        // Only an exact TaskWrapper is reused, so wrapping twice does not nest two wrappers; any
        // other task gets a new one.
        return task.getClass() == TaskWrapper.class ? (TaskWrapper)task : new TaskWrapper(task);
    }

    public StackTraceElement[] getTrimmedStackTrace() {
        StackTraceElement[] st = this.stackException.getStackTrace();
        int len = st != null ? st.length : 0;
        // Traces of one or two frames are kept whole; longer ones lose their first two frames, so
        // 10 frames become 8 (indices 2 to 9).
        if(len > 2) {
            st = ArrayUtils.copyOfRange(st, 2, len);
        }

        return st == null ? new StackTraceElement[0] : st;
    }

    public Task setErrorHandler(Consumer<Throwable> errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    public Runnable getRunnable() {
        return this.timeoutRunnable;
    }

    @Override
    public void handleError(Throwable error) {
        // The creation-site frames are appended after the error's own frames, so the log shows
        // both where it failed and where the task was wrapped.
        error.setStackTrace(ArrayUtils.concatArrays(new StackTraceElement[][]{error.getStackTrace(), this.getTrimmedStackTrace()}));
        Consumer<Throwable> errorHandler = this.errorHandler;
        Dispatcher dispatcher;
        // With a handler set, the handler takes the error and the rethrow below is skipped
        // (EmptyResult). Without one, ImmediateExecutor runs CallbackRunnable kind 5 at once,
        // which logs and rethrows the error.
        if(errorHandler != null) {
            errorHandler.accept(error);
            dispatcher = EmptyResult.instance;
        } else {
            dispatcher = ImmediateExecutor.instance;
        }

        dispatcher.execute(new CallbackRunnable(error, 5));
    }

    @Override
    public void onBeforeStart() {
        this.startTime = SystemClock.uptimeMillis();
        if(this.handler != null) {
            this.handler.removeCallbacks(this.timeoutRunnable);
        }

        this.task.onBeforeStart();
    }

    @Override
    public void onComplete() {
        this.task.onComplete();
        if(Log.isLoggable(Log.Level.WARN)) {
            long millis = SystemClock.uptimeMillis() - this.startTime;
            // The limit is 200 ms on the main thread and 5000 ms elsewhere: a 250 ms run on the UI
            // thread is reported, but the same run on a worker is not.
            boolean isLongTask = millis > (long)(Threads.isMainThread()?200:5000);
            if(isLongTask && !Debug.isDebuggerConnected()) {
                this.stackException.setStackTrace(this.getTrimmedStackTrace());
                Object[] args = new Object[]{"Long task execution ", Threads.isMainThread()?"[UI Thread] ":"", ": ", Long.valueOf(millis), "ms"};
                Log.warn("TaskWrapper", new Log.LazyMessage(args), this.stackException);
            }
        }

    }

    @Override
    public void onFinished() {
        this.task.onFinished();
        // Opening the variable releases any thread blocked on it, and clearing the handler keeps
        // it from being held after the task ends.
        this.finished.open();
        this.errorHandler = null;
    }

    @Override
    public void run() throws IOException {
        this.task.run();
    }

    /**
     * With a handler, onBeforeStart removes the timeout runnable from it; the private constructor
     * leaves the handler null and skips that step.
     */
    public TaskWrapper(Task task, Handler handler) {
        this.stackException = new StackException();
        this.task = task;
        this.handler = handler;
        this.timeoutRunnable = new DispatchTask(this, 6);
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }

    public interface ErrorListener {
        void onError(Throwable error);
    }
}
