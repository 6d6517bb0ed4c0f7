/*
 * Keeps one Throttle per name in a shared CachingLoader, which creates a throttle on first lookup,
 * and drops throttles that have gone idle. purgeExpired walks a snapshot of the keys under the
 * loader's lock and cancels and removes each expired throttle. It cancels the shared timer when at
 * least one was removed.
 */
package app.async;

import android.os.SystemClock;

import app.tasks2.CachingLoader;

import com.lanvilor.utils.Log;
import com.lanvilor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class TaskThrottle {
    private static final CachingLoader<String, Throttle> throttles;

    public TaskThrottle() {
    }

    public static Throttle getThrottle(String name) {
        return throttles.get(StringUtils.internString(name));
    }

    public static void purgeExpired() {
        long now = SystemClock.uptimeMillis();
        CachingLoader<String, Throttle> loader = throttles;
        int taskPurged;

        synchronized(loader) {
            taskPurged = 0;
            // The keys are copied first so that entries can be removed from the loader during the
            // loop.
            Iterator iterator = (new ArrayList(loader.keys())).iterator();

            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                CachingLoader<String, Throttle> throttles = TaskThrottle.throttles;
                Throttle throttle = throttles.get(key);
                // A throttle counts as expired only when it has no pending task and its last run
                // is older than its interval.
                if (throttle.isExpired(now)) {
                    throttle.cancelCurrent();
                    throttles.remove(key);
                    Log.verbose(Throttle.tag, "Purge task: ", key);
                    ++taskPurged;
                }
            }
        }

        if(taskPurged > 0) {
            Log.verbose(Throttle.tag, "Purged throttle tasks: ", Integer.valueOf(taskPurged), "; left: ", Integer.valueOf(throttles.size()));
            Throttle.cancelTimer();
        }

    }

    static {
        throttles = new CachingLoader<>(Throttle::new);
    }
}
