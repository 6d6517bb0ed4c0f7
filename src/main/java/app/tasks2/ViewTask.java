/*
 * Runs a callback on a weakly held target only if the target still looks alive when run()
 * executes. It counts as alive if it is a live Activity, a Fragment that is neither detached nor
 * removing and whose activity is alive, a View attached to a window, or any other non-null object.
 * Otherwise it logs a warning naming the target's class, or null if the target was collected.
 * onFinished drops the callback.
 */
package app.tasks2;

import android.app.Activity;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.lanvilor.utils.ClassUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * Задание на выполнения действий для некоторого представления.
 *
 * @param <T> Тип представления
 */
public class ViewTask<T> implements Task {

    private static final String TAG = ClassUtils.getClassName(ViewTask.class);

    /**
     * The weak reference keeps a pending task from holding a finished screen or view in memory.
     */
    private final WeakReference<T> targetRef;

    private TargetCallback<? super T> callback;

    public ViewTask(T target, TargetCallback<? super T> callback) {
        super();

        this.targetRef = new WeakReference<T>(target);
        this.callback = callback;
    }

    @Override
    public void handleError(Throwable e) {
        // Every error is rethrown unchecked, with the original kept as the cause.
        throw new RuntimeException(e);
    }

    @Override
    public void onBeforeStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFinished() {
        // Clearing the callback lets it, and anything it captures, be released once the task ends.
        callback = null;
    }

    @Override
    public void run() {
        T target = targetRef.get();
        boolean canStart = false;
        if (target != null) {
            if (target instanceof Activity) {
                canStart = ViewUtils.isAlive((Activity) target);
            } else if (target instanceof Fragment) {
                Fragment fragment = (Fragment) target;
                canStart = !fragment.isDetached() && !fragment.isRemoving() && ViewUtils.isAlive(fragment.getActivity());
            } else if (target instanceof View) {
                canStart = ViewCompat.isAttachedToWindow((View) target);
            } else {
                // unknown object with weakref - always true
                canStart = true;
            }
        }

        if (canStart) {
            callback.accept(target);
        } else {
            Log.warn(TAG, "Skip run task on view: ", target != null ? ClassUtils.getClassName(target.getClass()) : "null");
        }
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }

}
