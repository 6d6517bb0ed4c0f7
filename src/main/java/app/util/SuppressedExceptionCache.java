/*
 * Maps each root Throwable, weakly and by identity, to the list of throwables suppressed under it,
 * and drops entries whose root has been garbage collected.
 */
package app.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

final class SuppressedExceptionCache {

    private final ConcurrentHashMap<IdentityWeakReference,List<Throwable>> suppressedMap =
            new ConcurrentHashMap<IdentityWeakReference,List<Throwable>>(16, 0.75f, 10);
    private final ReferenceQueue<Throwable> referenceQueue = new ReferenceQueue();

    public final List getSuppressedList(Throwable t) {
        // Removes collected roots first; each queued reference is a map key itself, so remove
        // finds it by identity.
        for (Reference ref = referenceQueue.poll(); ref != null; ref = referenceQueue.poll()) {
            suppressedMap.remove(ref);
        }
        // This lookup key has no queue and is never enqueued; only the stored key is registered
        // with the queue.
        IdentityWeakReference identityWeakReference = new IdentityWeakReference(t, null);
        List suppressedExceptions = suppressedMap.get(identityWeakReference);
        if (suppressedExceptions != null) {
            return suppressedExceptions;
        }
        suppressedExceptions = new Vector<Throwable>(2);
        identityWeakReference = new IdentityWeakReference(t, referenceQueue);
        // If another thread stored a list first, putIfAbsent returns it, and that list is used
        // instead of the new Vector.
        List existing = suppressedMap.putIfAbsent(identityWeakReference, suppressedExceptions);
        return existing != null ? existing : suppressedExceptions;
    }
}
