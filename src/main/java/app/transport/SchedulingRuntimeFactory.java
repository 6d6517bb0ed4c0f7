/*
 * Dagger factory that, on each get, pulls a Context and a CreationContextFactory from its
 * providers and returns a new ClassNameFactory built from them.
 */
package app.transport;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

public final class SchedulingRuntimeFactory implements Factory {

    private final Provider<Context> contextProvider;
    private final Provider<CreationContextFactory> factoryProvider;

    public SchedulingRuntimeFactory(Provider<Context> contextProvider, Provider<CreationContextFactory> factoryProvider) {
        this.contextProvider = contextProvider;
        this.factoryProvider = factoryProvider;
    }

    @Override
    public Object get() {
        Context context = this.contextProvider.get();
        CreationContextFactory factory = (CreationContextFactory)this.factoryProvider.get();
        // Because get returns Object through the raw Factory type, callers must cast the result to
        // ClassNameFactory.
        return new ClassNameFactory(context, factory);
    }
}
