package app.async;

import android.app.Activity;

import app.tasks2.BiCallback;

import async.Pollable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers that wait, on behalf of an activity, for a value published under a key class. Once
 * polled, a helper is registered; {@link #dispatch} hands the value and the still living activity
 * to the helper's callback, once.
 */
public final class SchedulerConfig {

    private static final List<Helper> registered = new ArrayList<>();

    private SchedulerConfig() {
    }

    public static Keyed createFor(Activity activity, Class<? extends BoundKey> keyClass, BiCallback callback) {
        return new Helper(activity, keyClass, callback);
    }

    /**
     * Delivers the value to every registered helper of this key class and forgets them.
     */
    @SuppressWarnings("unchecked")
    public static void dispatch(Class<? extends BoundKey> keyClass, Object value) {
        List<Helper> matching = new ArrayList<>();
        synchronized (registered) {
            Iterator<Helper> iterator = registered.iterator();
            while (iterator.hasNext()) {
                Helper helper = iterator.next();
                if (helper.keyClass == keyClass) {
                    iterator.remove();
                    matching.add(helper);
                }
            }
        }
        for (Helper helper : matching) {
            Activity activity = helper.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                helper.callback.invoke(value, activity);
            }
        }
    }

    private static final class Helper implements Keyed, Pollable {
        final WeakReference<Activity> activityRef;
        final Class<? extends BoundKey> keyClass;
        final BiCallback callback;

        Helper(Activity activity, Class<? extends BoundKey> keyClass, BiCallback callback) {
            this.activityRef = new WeakReference<>(activity);
            this.keyClass = keyClass;
            this.callback = callback;
        }

        @Override
        public Class<? extends BoundKey> getKeyClass() {
            return keyClass;
        }

        @Override
        public Object getPayload() {
            return activityRef.get();
        }

        @Override
        public void poll() {
            synchronized (registered) {
                if (!registered.contains(this)) {
                    registered.add(this);
                }
            }
        }
    }
}
