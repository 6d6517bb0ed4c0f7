/*
 * Runnable with two behaviours selected by mode. Mode 0 builds a view intent for the file and MIME
 * type and starts it. Any other mode calls the Callable, treats its result as a gms Task, and
 * continues that task on the executor with CallbackAdapter(source, 8). Slots are cast without
 * checks, so a mismatch fails with ClassCastException when run is called.
 */
package app.dialogs;

import android.content.ComponentName;
import android.content.Intent;

import com.lanvilor.utils.IntentUtils;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import app.model.CallbackAdapter;

/**
 * The three Object slots mean different things per mode: mode 0 expects (File, MIME type,
 * ComponentName), any other mode expects (Callable, Executor, TaskCompletionSource).
 */
public final class TaskRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;

    public TaskRunnable(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // open the file with the given app, if any
                File f = (File) first;
                String mimeType = (String) second;
                ComponentName component = (ComponentName) third;
                String absolutePath = f.getAbsolutePath();
                Intent intent = IntentUtils.createFileIntent(new File(absolutePath), mimeType);
                // A null component leaves the intent unpinned, so the system picks the handler.
                if (component != null) {
                    intent.setComponent(component);
                }
                IntentUtils.startIntent(intent);
                return;
            }
            default: {
                Callable callable = (Callable) first;
                Executor executor = (Executor) second;
                TaskCompletionSource source = (TaskCompletionSource) third;
                // Exceptions from call(), or from casting its result to Task, end up on the
                // completion source rather than being thrown. Exceptions from the slot casts above
                // are not caught here.
                try {
                    ((Task) callable.call()).continueWith(executor, new CallbackAdapter(source, 8));
                } catch (Exception e) {
                    source.setException(e);
                }
                return;
            }
        }
    }
}
