/*
 * Holds one application context and two clocks. Each create call puts them, together with the
 * caller's backend name, into a new CreationContext.
 */
package app.transport;

import android.content.Context;

import com.google.android.datatransport.runtime.time.Clock;

class CreationContextFactory {
    private final android.content.Context applicationContext;
    private final Clock wallClock;
    private final Clock monotonicClock;

    CreationContextFactory(Context applicationContext, final Clock wallClock, Clock monotonicClock) {
        this.applicationContext = applicationContext;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }

    /**
     * Every CreationContext made here shares the same context and clock objects; only the backend
     * name differs.
     */
    CreationContext create(String backendName) {
        return new AutoValue_CreationContext(this.applicationContext, this.wallClock, this.monotonicClock, backendName);
    }
}
