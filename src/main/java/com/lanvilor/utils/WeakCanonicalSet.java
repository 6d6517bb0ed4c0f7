/*
 * A set that holds its elements through weak references and returns one shared instance for each
 * equal value. Each element is stored as a WeakKey that maps to an Entry holding that same key and
 * a hit counter. Keys made with the reference queue are enqueued once their element is collected,
 * and expungeStaleEntries drains that queue and removes those map entries. Every map access runs
 * while synchronized on the set. canonicalize, iterator, size and remove also expunge stale
 * entries, but contains does not.
 */
package com.lanvilor.utils;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public class WeakCanonicalSet<E> extends AbstractSet<E> {

    private final HashMap<WeakKey<E>, Entry<E>> map;

    private final ReferenceQueue<? super E> queue = new ReferenceQueue<>();

    private static class WeakKey<E> extends WeakReference<E> {

        /**
         * The hash is taken when the key is made, so the key can still be found in the map after
         * its referent is cleared.
         */
        private final int hash;

        @SuppressWarnings("unchecked")
        WeakKey(Object referent) {
            super((E) referent);
            this.hash = referent.hashCode();
        }

        @SuppressWarnings("unchecked")
        WeakKey(Object referent, ReferenceQueue<? super E> referenceQueue) {
            super((E) referent, referenceQueue);
            this.hash = referent.hashCode();
        }

        @Override
        public int hashCode() {
            return this.hash;
        }

        @Override
        public boolean equals(Object obj) {
            // A drained key has lost its referent, so when expungeStaleEntries removes it, this
            // identity check is what lets it match its own map entry.
            if (this == obj) {
                return true;
            }
            if (obj == null || obj.getClass() != getClass()) {
                return false;
            }
            Object referent = get();
            Object otherReferent = ((WeakKey<?>) obj).get();
            return ObjectUtils.equalsSafe(referent, otherReferent);
        }
    }

    private static class Entry<E> {

        private final AtomicInteger hits;

        private final WeakKey<E> key;

        Entry(WeakKey<E> key) {
            this.hits = new AtomicInteger(0);
            this.key = key;
        }

        WeakKey<E> getKey() {
            return this.key;
        }

        void incrementHits() {
            this.hits.incrementAndGet();
        }
    }

    private static class ValueIterator<E> implements Iterator<E> {

        private final Iterator<WeakKey<E>> keys;

        ValueIterator(Iterator<WeakKey<E>> keys) {
            this.keys = keys;
        }

        @Override
        public boolean hasNext() {
            return this.keys.hasNext();
        }

        @Override
        public E next() {
            WeakReference<E> reference = this.keys.next();
            // Can return null if an element was collected after the last expunge, because the
            // iterator walks the stored keys rather than live elements.
            return reference == null ? null : reference.get();
        }

        @Override
        public void remove() {
            this.keys.remove();
        }
    }

    public WeakCanonicalSet() {
        this.map = new HashMap<>(8, 0.75f);
    }

    public WeakCanonicalSet(int i, float f) {
        this.map = new HashMap<>(i, f);
    }

    public E canonicalize(E e) {
        // A null argument throws NullPointerException from hashCode in the WeakKey constructor.
        // This lookup key has no queue, so discarding it never enqueues anything.
        WeakKey<E> key = new WeakKey<>(e);
        synchronized (this) {
            expungeStaleEntries();
            Entry<E> entry = this.map.get(key);
            if (entry != null) {
                E existing = entry.getKey().get();
                if (existing != null) {
                    entry.incrementHits();
                    return existing;
                }
                expungeStaleEntries();
            }
            // The stored key is registered with the queue, so when e is collected its entry is
            // later removed. From now on e is the canonical instance for values equal to it.
            WeakKey<E> queuedKey = new WeakKey<>(e, this.queue);
            this.map.put(queuedKey, new Entry<>(queuedKey));
            return e;
        }
    }

    private void expungeStaleEntries() {
        while (true) {
            WeakKey<?> key = (WeakKey<?>) this.queue.poll();
            if (key != null) {
                this.map.remove(key);
            } else {
                return;
            }
        }
    }

    @Override
    public Iterator<E> iterator() {
        Iterator<E> it;
        synchronized (this) {
            expungeStaleEntries();
            it = new ValueIterator<>(this.map.keySet().iterator());
        }
        return it;
    }

    @Override
    public int size() {
        int size;
        synchronized (this) {
            expungeStaleEntries();
            size = this.map.size();
        }
        return size;
    }

    @Override
    public boolean contains(Object obj) {
        boolean found = false;
        // canonicalize cannot store null, so null is never an element and the method returns false
        // at once.
        if (obj == null) {
            return false;
        }
        WeakKey<Object> key = new WeakKey<>(obj);
        synchronized (this) {
            if (this.map.containsKey(key)) {
                found = true;
            }
        }
        return found;
    }

    @Override
    public boolean remove(Object obj) {
        boolean removed = false;
        if (obj == null) {
            return false;
        }
        WeakKey<Object> key = new WeakKey<>(obj);
        synchronized (this) {
            // Removal runs before the expunge, so a stale entry drained here never counts toward
            // the result.
            Object removedValue = this.map.remove(key);
            expungeStaleEntries();
            if (removedValue != null) {
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public boolean add(E e) {
        synchronized (this) {
            // contains is checked before canonicalize stores e, and both take this same lock
            // again, which Java allows. Adding x the first time gives true. Adding x again gives
            // false because it is present. Adding an equal y gets x back from canonicalize, so it
            // also gives false.
            boolean present = contains(e);
            return canonicalize(e) == e && !present;
        }
    }
}
