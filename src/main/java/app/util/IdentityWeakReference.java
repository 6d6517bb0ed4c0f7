/*
 * Weak reference to a Throwable that compares by the referent's identity, so it can serve as a
 * hash map key.
 */
package app.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

final class IdentityWeakReference extends WeakReference<Throwable> {

    private final int identityHash;

    public IdentityWeakReference(Throwable t, ReferenceQueue<Throwable> referenceQueue) {
        super(t, referenceQueue);
        if (t == null) {
            throw new NullPointerException("The referent cannot be null");
        } else {
            // Cached at construction so the hash stays the same after the referent is collected,
            // which lets a queued reference still find and remove its map entry.
            this.identityHash = System.identityHashCode(t);
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other != null && other.getClass() == IdentityWeakReference.class) {
            if (this == other) {
                return true;
            } else {
                IdentityWeakReference that = (IdentityWeakReference)other;
                // Equal when both hold the same object; two cleared references with the same hash
                // also compare equal, since both get() calls return null.
                return this.identityHash == that.identityHash && this.get() == that.get();
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.identityHash;
    }
}
