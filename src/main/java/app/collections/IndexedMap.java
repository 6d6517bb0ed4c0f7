package app.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a hash index over the list so key lookups skip the linear walk; the index must hold exactly
 * the keys of the linked nodes.
 */
public class IndexedMap<K, V> extends LinkedMap<K, V> {

    /**
     * Mixed structure encapsulates the value itself and the order of the elements.
     */
    private HashMap<K, Node<K, V>> index = new HashMap<K, Node<K, V>>();

    @Override
    protected Node<K, V> findNode(K key) {
        return index.get(key);
    }

    public boolean contains(K key) {
        return index.containsKey(key);
    }

    @Override
    public V putIfAbsent(K key, V value) {
        Node<K, V> node = index.get(key);
        if (node != null) {
            return node.value;
        } else {
            // appendNode links the node into the list before the index records it, so index hits
            // always point at linked nodes.
            index.put(key, appendNode(key, value));
            return null;
        }
    }

    @Override
    public V remove(K key) {
        // super.remove looks the node up through findNode, which reads the index, so the index
        // entry may only be dropped afterwards.
        V value = super.remove(key);
        index.remove(key);
        return value;
    }

    /**
     * Returns the entry added right before the entry of the given key.
     */
    public Map.Entry<K, V> entryFor(K key) {
        if (!index.containsKey(key)) {
            return null;
        }

        // Null for the first entry as well as for an unknown key.
        return index.get(key).prev;
    }
}
