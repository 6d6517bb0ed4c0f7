/*
 * Types for lookup-based resolution: a Lookup maps an argument to a value, and a Token carries
 * nothing.
 */
package app.async;

public interface Resolver<T, V> {
    interface Lookup<T, V> {
        V get(T arg);
    }

    interface Token<V> {
    }
}
