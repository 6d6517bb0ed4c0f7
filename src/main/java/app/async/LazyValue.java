/*
 * Caches the result of a loader: the first getValue runs it, and the next getValue after each
 * reset runs it again. Double-checked locking on the instance keeps concurrent callers from
 * running the loader twice. reset passes the old non-null value to the finalizer before clearing
 * it.
 */
package app.async;

import app.tasks2.Consumer;
import app.tasks2.ValueCallable;

import com.lanvilor.utils.QuietCloser;

public class LazyValue<V> {
    private final ValueCallable<V> loader;
    private volatile boolean pending = true;
    private volatile V value;

    public LazyValue(ValueCallable<V> loader) {
        this.loader = loader;
    }

    public final V getValue() {
        if(this.pending) {
            synchronized(this) {
                if(this.pending) {
                    this.value = this.loader.call();
                    // The flag is cleared only after the value is stored, so a thread that reads
                    // pending as false without taking the lock also sees the loaded value.
                    this.pending = false;
                }
            }
        }

        return this.value;
    }

    public boolean isLoaded() {
        synchronized(this) {
            // A loader that returned null counts as not loaded here, yet getValue will not call
            // the loader again until reset.
            return !this.pending && this.value != null;
        }
    }

    public void reset(Consumer<V> finalizer) {
        if(!this.pending) {
            synchronized(this) {
                if(!this.pending) {
                    V val = this.value;
                    if(finalizer != null && val != null) {
                        ((QuietCloser) finalizer).accept(val);
                    }

                    this.pending = true;
                    this.value = null;
                }
            }
        }

    }

    @Override
    public String toString() {
        return this.pending ? "suspended" : String.valueOf(this.value);
    }
}
