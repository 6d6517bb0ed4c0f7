/*
 * Dagger factory that builds a new CreationContextFactory each time get is called. It draws the
 * context, the wall clock and the monotonic clock from three injected providers.
 */
package app.transport;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import com.google.android.datatransport.runtime.time.Clock;
import javax.inject.Provider;

public final class CreationContextFactoryProvider implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<Clock> wallClockProvider;
    private final Provider<Clock> monotonicClockProvider;

    public CreationContextFactoryProvider(Provider<Context> contextProvider, Provider<Clock> wallClockProvider, Provider<Clock> monotonicClockProvider) {
        this.contextProvider = contextProvider;
        this.wallClockProvider = wallClockProvider;
        this.monotonicClockProvider = monotonicClockProvider;
    }

    @Override
    public Object get() {
        // The providers are queried on every get, so whether the context and clocks are shared
        // between factories depends on how each provider is scoped.
        Context context = this.contextProvider.get();
        Clock wallClock = this.wallClockProvider.get();
        Clock monotonicClock = this.monotonicClockProvider.get();
        // The arguments follow the constructor's order: context, then wall clock, then monotonic
        // clock.
        return new CreationContextFactory(context, wallClock, monotonicClock);
    }
}
