/*
 * Immutable holder of the four values a CreationContext carries: an application Context, a wall
 * clock, a monotonic clock and a backend name, with getters, toString, equals and hashCode over
 * all four.
 */
package app.transport;

import android.content.Context;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * The value class of CreationContext, as AutoValue would generate it (the build runs no
 * annotation processor). Arguments come in the order CreationContextFactory passes them.
 */
final class AutoValue_CreationContext extends CreationContext {
    private final Context applicationContext;
    private final Clock wallClock;
    private final Clock monotonicClock;
    private final String backendName;

    /**
     * Each argument is checked before it is stored, in parameter order, so the
     * NullPointerException names the first null one and no instance ever has a null field.
     */
    AutoValue_CreationContext(Context applicationContext, Clock wallClock, Clock monotonicClock, String backendName) {
        if (applicationContext == null) {
            throw new NullPointerException("Null applicationContext");
        }
        this.applicationContext = applicationContext;
        if (wallClock == null) {
            throw new NullPointerException("Null wallClock");
        }
        this.wallClock = wallClock;
        if (monotonicClock == null) {
            throw new NullPointerException("Null monotonicClock");
        }
        this.monotonicClock = monotonicClock;
        if (backendName == null) {
            throw new NullPointerException("Null backendName");
        }
        this.backendName = backendName;
    }

    @Override
    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public Clock getWallClock() {
        return wallClock;
    }

    @Override
    public Clock getMonotonicClock() {
        return monotonicClock;
    }

    @Override
    public String getBackendName() {
        return backendName;
    }

    @Override
    public String toString() {
        return "CreationContext{applicationContext=" + applicationContext + ", wallClock=" + wallClock
                + ", monotonicClock=" + monotonicClock + ", backendName=" + backendName + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any CreationContext is compared through its getters, not only this class, so two
        // implementations holding equal values are equal.
        if (o instanceof CreationContext) {
            CreationContext that = (CreationContext) o;
            return applicationContext.equals(that.getApplicationContext())
                    && wallClock.equals(that.getWallClock())
                    && monotonicClock.equals(that.getMonotonicClock())
                    && backendName.equals(that.getBackendName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field's hash is XORed into h, and h is multiplied by 1000003 between fields,
        // wrapping on int overflow; with all four hashes 0 the result is 1000003 to the fourth
        // power, wrapped to an int.
        int h = 1000003;
        h ^= applicationContext.hashCode();
        h *= 1000003;
        h ^= wallClock.hashCode();
        h *= 1000003;
        h ^= monotonicClock.hashCode();
        h *= 1000003;
        h ^= backendName.hashCode();
        return h;
    }
}
