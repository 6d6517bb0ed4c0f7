/*
 * A process-wide timer that reports whether more than an interval, 10 seconds by default, has
 * passed since the last touch.
 */
package app.dispatch;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.concurrent.atomic.AtomicLong;

public final class RateLimiter {
    private static RateLimiter instance;
    private final AtomicLong lastTime = new AtomicLong(0L);
    private long interval = 10000L;

    public static synchronized RateLimiter getInstance() {
        Context context = PackageUtils.getAppContext();
        if (instance == null) {
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            instance = new RateLimiter(context.getApplicationContext());
            OnViewChangedNotifier.replaceNotifier(previous);
        }

        return instance;
    }

    private RateLimiter(Context context) {
    }

    public boolean isExpired() {
        // Example: touched at 1000 ms and checked at 12000 ms, the difference is 11000, which
        // exceeds 10000, so it is expired. The initial 0 means it starts out expired.
        return System.currentTimeMillis() - this.lastTime.get() > this.interval;
    }

    public void expire() {
        // Moving the timestamp back by twice the interval makes isExpired true right away.
        this.lastTime.set(System.currentTimeMillis() - this.interval * 2L);
    }

    public void touch() {
        this.lastTime.set(System.currentTimeMillis());
    }
}
