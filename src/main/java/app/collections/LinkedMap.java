/*
 * Keeps key-value entries in insertion order as a doubly linked list of immutable Node entries
 * bounded by head and tail, with count tracking the size. putIfAbsent finds a node through
 * findNode, a linear scan that subclasses may replace, and appends new entries at the tail through
 * appendNode. remove tells every live iterator about a node before unlinking it, so iterators kept
 * in the weak listeners map can move off it first. Equality, hashing and the text form all walk
 * the entries through iterator().
 */
package app.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import text.MessageBuilder;

/**
 * Родственное по поведению HashMap коллекция, обеспечивающая упорядочивание элементов при их добавлении.
 *
 * @see java.util.HashMap
 */
public class LinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {

    /**
     * A listener is told about a node while it is still linked, so it can still follow that node's
     * prev and next.
     */
    interface RemovalListener<K, V> {
        void onNodeRemoved(Node<K, V> node);
    }

    /**
     * Walks from head to tail and returns Node objects; atStart means the next call yields head,
     * and otherwise nextNode is the node returned last.
     */
    private class ForwardIterator implements Iterator, RemovalListener<K, V> {

        private boolean atStart = true;
        private Node<K, V> nextNode;

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // Only the node returned last matters: with A,B,C after returning B, removing B sets
            // nextNode to A, so next() follows A.next, which is C once B is unlinked; removing A
            // right after returning A sets atStart, so next() restarts at the new head B.
            if (node == nextNode) {
                // Step back to the previous node or restart from the head when there is none.
                nextNode = (atStart = (nextNode.prev == null)) ? null : nextNode.prev;
            }
        }

        @Override
        public boolean hasNext() {
            if (atStart) {
                return head != null;
            }
            return nextNode != null && nextNode.next != null;
        }

        @Override
        public Object next() {
            if (atStart) {
                nextNode = head;
                atStart = false;
            } else {
                nextNode = nextNode != null ? nextNode.next : null;
            }
            return nextNode;
        }

    }

    /**
     * Узел данных, используется как значение связного списка, который моделирует упорядочвание элементов.
     *
     * @param <K> Тип ключа
     * @param <V> Тип значения
     */
    static class Node<K, V> implements Map.Entry<K, V> {

        /**
         * Key and value are fixed, so an entry cannot change in place, and setValue throws.
         */
        final K key;
        final V value;
        /**
         * Only appendNode and remove rewire next and prev.
         */
        Node<K, V> next;
        Node<K, V> prev;

        Node(K key, V value) {
            super();
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Node<?, ?>)) {
                return false;
            }
            Node<?, ?> oNode = (Node<?, ?>) o;
            // Compares key and value with equals, so both must be non-null; nodes of different
            // maps that hold the same pair are equal.
            return key.equals(oNode.key) && value.equals(oNode.value);
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            // Follows the Map.Entry rule of key hash XOR value hash, and LinkedMap.hashCode sums
            // these values.
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    /**
     * Элемент с данными, по которому должно быть начало или конец итерации.
     */
    Node<K, V> head;

    private int count = 0;
    private Node<K, V> tail;

    /**
     * Iterators are the keys here; weak keys let an iterator that is no longer referenced drop out
     * without being unregistered, and only the key set is read.
     */
    private WeakHashMap<RemovalListener<K, V>, Boolean> listeners = new WeakHashMap<RemovalListener<K, V>, Boolean>();

    public Map.Entry<K, V> firstEntry() {
        return head;
    }

    /**
     * Searches linearly from head, comparing keys with equals; it returns null when the key is
     * absent or the list is empty.
     */
    protected Node<K, V> findNode(K key) {
        Node<K, V> node = head;
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }

        return node;
    }

    /**
     * Registering the iterator lets later removals reposition it.
     */
    public LinkedMap<K, V>.ForwardIterator forwardIterator() {
        ForwardIterator iterator = new ForwardIterator();
        listeners.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public Map.Entry<K, V> lastEntry() {
        return tail;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        // Starts at tail and stops after head, stepping through prev.
        Iterator<Map.Entry<K, V>> iterator = new DescendingIterator<K, V>(tail, head);
        listeners.put((RemovalListener<K, V>) iterator, Boolean.FALSE);
        return iterator;
    }

    /**
     * The new node is linked after tail and returned so that callers can keep their own reference
     * to it; the first node becomes both head and tail.
     */
    protected Node<K, V> appendNode(K key, V value) {
        Node<K, V> node = new Node<K, V>(key, value);
        ++count;
        if (tail == null) {
            head = node;
            tail = node;
            return node;
        }
        // Append
        tail.next = node;
        node.prev = tail;
        tail = node;
        return node;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof LinkedMap<?, ?>)) {
            return false;
        }

        LinkedMap<?, ?> oMap = (LinkedMap<?, ?>) o;
        // Sizes are compared first as a quick reject; after that, entries are compared pairwise in
        // order, so the same pairs in a different insertion order are not equal.
        if (count != oMap.count) {
            return false;
        }

        // Check the items equality
        Iterator<Map.Entry<K, V>> entries = iterator();
        Iterator<?> otherEntries = oMap.iterator();
        while (entries.hasNext() && otherEntries.hasNext()) {
            Object next1 = entries.next();
            Object next2 = otherEntries.next();
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }

        // The maps are equal only if both walks end together.
        return !(entries.hasNext() || otherEntries.hasNext());
    }

    /**
     * Помещается указанное значение по ключу, если такого значения не найдено.
     *
     * @param key   Ключ значения
     * @param value Значение, которое добавляется, если такого значения не найдено
     * @return Возвращается найденное значение или null, если значение добавлено
     */
    public V putIfAbsent(K key, V value) {
        // An existing key keeps its value: the new value is discarded and the stored one is
        // returned.
        Node<K, V> node = findNode(key);
        if (node != null) {
            return node.value;
        } else {
            appendNode(key, value);
            return null;
        }
    }

    public V remove(K key) {
        Node<K, V> node = findNode(key);
        if (node == null) {
            return null;
        }

        // Let the iterators move off the removed node
        --count;
        // Listeners run before the node is unlinked, while its prev and next still point at its
        // neighbours, and the iterators depend on that to reposition.
        if (!listeners.isEmpty()) {
            for (RemovalListener<K, V> listener : listeners.keySet()) {
                listener.onNodeRemoved(node);
            }
        }

        // Neighbours are bridged; when the node is first or last, head or tail moves instead, so
        // removing the only node leaves both null.
        if (node.prev != null) {
            node.prev.next = node.next;
        } else {
            // Excludes start point
            head = node.next;
        }

        if (node.next != null) {
            node.next.prev = node.prev;
        } else {
            // Excludes end point
            tail = node.prev;
        }

        node.next = node.prev = null;
        return node.value;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // The result is a sum of entry hashes, so it ignores order, while equals does not.
        Iterator<Map.Entry<K, V>> entries = iterator();
        while (entries.hasNext()) {
            result += entries.next().hashCode();
        }
        return result;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        Iterator<Map.Entry<K, V>> iterator = new AscendingIterator<K, V>(head, tail);
        listeners.put((RemovalListener<K, V>) iterator, Boolean.FALSE);
        return iterator;
    }

    /**
     * Предоставляется количество элементов.
     *
     * @return Количество элементов
     */
    public int size() {
        return count;
    }

    @Override
    public String toString() {
        // Builds text such as [a=1, b=2], with a separator only between entries.
        StringBuilder builder = MessageBuilder.create("[");
        Iterator<Map.Entry<K, V>> entries = iterator();
        while (entries.hasNext()) {
            builder.append(entries.next().toString());
            if (entries.hasNext()) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

    private static class DescendingIterator<K, V> extends NodeIterator<K, V> {

        DescendingIterator(Node<K, V> r, Node<K, V> l) {
            super(r, l);
        }

        /**
         * For a descending walk, backward means toward tail.
         */
        @Override
        Node<K, V> stepBackward(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> stepForward(Node<K, V> node) {
            return node.prev;
        }
    }

    static class AscendingIterator<K, V> extends NodeIterator<K, V> {

        AscendingIterator(Node<K, V> l, Node<K, V> r) {
            super(l, r);
        }

        @Override
        Node<K, V> stepBackward(Node<K, V> node) {
            return node.prev;
        }

        @Override
        Node<K, V> stepForward(Node<K, V> node) {
            return node.next;
        }
    }

    /**
     * cursor is the next node to return and end is the last one; next() nulls the cursor after
     * returning end, which ends the walk.
     */
    private static abstract class NodeIterator<K, V> implements Iterator, RemovalListener<K, V> {

        Node<K, V> cursor;
        Node<K, V> end;

        NodeIterator(Node<K, V> first, Node<K, V> last) {
            end = last;
            cursor = first;
        }

        @Override
        public void onNodeRemoved(final Node<K, V> removingNode) {
            // Removing the only node still to be returned ends the iteration.
            if (removingNode == end && removingNode == cursor) {
                cursor = null;
                end = null;
            }
            // If end is removed, the node before it in walk order becomes the new end.
            if (end == removingNode) {
                // Immediately before this node will be last node.
                end = stepBackward(end);
            }
            // With A,B,C ascending and cursor at B, removing B moves the cursor to C; removing C
            // instead only moves end back to B, so the walk returns B and stops.
            if (cursor == removingNode) {
                // Move the cursor past the removed node, unless it was the last one.
                cursor = (cursor != end && end != null) ? stepForward(cursor) : null;
            }
        }

        @Override
        public boolean hasNext() {
            return cursor != null;
        }

        @Override
        public Object next() {
            Node<K, V> node = cursor;
            cursor = (cursor != end && end != null) ? stepForward(cursor) : null;
            return node;
        }

        /**
         * Предоставляется следующий узел в обратном направлении для текущего узла.
         *
         * @param node Текущий узел
         * @return Предоставляется следующий узел обратном направлении
         */
        abstract Node<K, V> stepBackward(Node<K, V> node);

        /**
         * Предоставляется следующий узел для текущего.
         *
         * @param node Текущий узел
         * @return Предоставляется следующий узел
         */
        abstract Node<K, V> stepForward(Node<K, V> node);
    }
}
