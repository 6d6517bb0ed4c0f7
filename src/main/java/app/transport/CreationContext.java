/*
 * Value type that bundles an application context, a monotonic clock, a wall clock and a backend
 * name.
 */
package app.transport;

import android.content.Context;

import com.google.auto.value.AutoValue;

import com.google.android.datatransport.runtime.time.Clock;

@AutoValue
public abstract class CreationContext {
    public abstract Context getApplicationContext();
    public abstract Clock getMonotonicClock();
    public abstract Clock getWallClock();

    public abstract String getBackendName();
}
