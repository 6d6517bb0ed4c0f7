/*
 * HashMap keyed by each value's source id; when the array holds two items with the same id, the
 * later one replaces the earlier.
 */
package com.lanvilor.client;

import java.util.HashMap;

public class SourceItemMap<V extends SourceIdentifiable> extends HashMap<String, V> implements SourceMarker {

    public SourceItemMap(V[] items) {
        super(items.length);

        for (V item: items) {
            put(item.getSourceId(), item);
        }
    }

    public SourceItemMap(int capacity) {
        super(capacity);
    }

    @Override
    public V put(String key, V value) {
        return super.put(key, value);
    }
}
