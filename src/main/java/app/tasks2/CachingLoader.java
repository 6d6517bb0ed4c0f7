/*
 * Memoizes the results of a loader function in an LruCache whose size limit is Integer.MAX_VALUE,
 * and insertTimes records when each key was stored. A miss in get makes LoadCache.create call the
 * loader and store any non-null result through put; removing an entry drops its key from
 * insertTimes.
 */
package app.tasks2;

import app.async.Threads;

import android.os.SystemClock;
import android.util.LruCache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CachingLoader<K, V> {

    private final UnaryFunction<K, V> loader;
    private final CachingLoader<K, V>.LoadCache cache;

    /**
     * Mirrors the keys held in cache; keys() and size() read it, so they count only stored
     * non-null values.
     */
    private final Map<K, Long> insertTimes = new ConcurrentHashMap<K, Long>();
    /**
     * When false, loads run one at a time under the loader's lock and recheck insertTimes first,
     * so concurrent misses on one key call the loader only once.
     */
    private boolean directLoad = true;

    public CachingLoader(UnaryFunction<K, V> loader) {
        super();

        this.loader = loader;
        this.cache = new LoadCache(Integer.MAX_VALUE);
    }

    public synchronized void put(K key, V value) {
        cache.put(key, value);
        // SystemClock.elapsedRealtime keeps counting through deep sleep and does not move with
        // wall-clock changes.
        insertTimes.put(key, SystemClock.elapsedRealtime());
    }

    public CachingLoader<K, V> setDirectLoad(boolean directLoad) {
        this.directLoad = directLoad;
        return this;
    }

    public V get(final K key) {
        // Waits for a running put or remove to finish; the lookup itself runs unlocked
        synchronized (this) {
        }
        return cache.get(key);
    }

    public Set<K> keys() {
        return insertTimes.keySet();
    }

    public synchronized void remove(K key) {
        cache.remove(key);
    }

    public int size() {
        return insertTimes.size();
    }

    private class LoadCache extends LruCache<K, V> {

        LoadCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected V create(final K key) {
            // A null result is returned but not stored, so the next get for that key calls the
            // loader again.
            if (directLoad) {
                V value = loader.apply(key);
                if (value != null) {
                    CachingLoader.this.put(key, value);
                }
                return value;
            } else {
                synchronized (loader) {
                    V value;
                    if (insertTimes.containsKey(key)) {
                        value = get(key);
                    } else {
                        if ((value = loader.apply(key)) != null) {
                            CachingLoader.this.put(key, value);
                        }
                    }

                    return value;
                }
            }
        }

        @Override
        protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
            // newValue is null on removal or eviction rather than on replacement, and only keys
            // still in insertTimes count, so each stored key is dropped once.
            if (newValue == null && insertTimes.remove(key) != null) {
                Threads.ifNotNull(null, new PairCall(key, oldValue));
            }
        }
    }

}
