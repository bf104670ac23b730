/*
 * Keeps entries in insertion order as a doubly linked list of immutable nodes, with head, tail and
 * a size count, and keeps iterators valid while entries are removed. Each iterator created is
 * registered as a removal listener in a weak-keyed map. remove notifies every registered listener
 * before unlinking the node, so iterators can move their cursor or end off it. Lookups walk the
 * list from the head unless a subclass overrides findNode.
 */
package collections.iterable;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * Only the key set is used; the Boolean values are placeholders. Weak keys let iterators that
     * are no longer referenced be garbage-collected and leave the map.
     */
    private final WeakHashMap<NodeRemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();
    Node<K, V> head;
    /**
     * Changed only by addLast and remove.
     */
    private int size = 0;
    private Node<K, V> tail;

    public Map.Entry<K, V> eldest() 
    {
        return this.head;
    }

    protected Node<K, V> findNode(K k) 
    {
        Node<K, V> current = this.head;
        // Compares keys with equals, costing one step per node; returns null for an empty list or
        // a missing key.
        while (current != null && !current.key.equals(k)) {
            current = current.next;
        }
        return current;
    }

    @NonNull
    public SafeIterableMap<K, V>.SafeForwardIterator iteratorWithListener() 
    {
        SafeForwardIterator safeForwardIterator = new SafeForwardIterator();
        this.iterators.put(safeForwardIterator, false);
        return safeForwardIterator;
    }

    @NonNull
    public Iterator<Map.Entry<K, V>> descendingIterator() 
    {
        // Bounded by the tail and head captured now; walks from newest to eldest.
        ReverseIterator reverseIterator = new ReverseIterator(this.tail, this.head);
        this.iterators.put(reverseIterator, false);
        return reverseIterator;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap safeIterableMap = (SafeIterableMap) obj;
        // Sizes are checked first, then entries are compared pairwise in list order, so the same
        // entries in a different order make the maps unequal.
        if (size() != safeIterableMap.size()) {
            return false;
        }
        Iterator<Map.Entry<K, V>> thisIterator = iterator();
        Iterator it = safeIterableMap.iterator();
        while (thisIterator.hasNext() && it.hasNext()) {
            Map.Entry<K, V> thisEntry = thisIterator.next();
            Object otherEntry = it.next();
            if (thisEntry == null && otherEntry != null) {
                return false;
            }
            if (thisEntry == null || thisEntry.equals(otherEntry)) {
                
            }  
            else {
                return false;
            }
        }
        return !thisIterator.hasNext() && !it.hasNext();
    }

    public Map.Entry<K, V> newest() 
    {
        return this.tail;
    }

    @Override
    public int hashCode() 
    {
        // A sum does not depend on order, so maps that are equal under equals always produce the
        // same hash.
        int result = 0;
        Iterator<Map.Entry<K, V>> it = iterator();
        while (it.hasNext()) {
            Map.Entry<K, V> entry = it.next();
            result += entry.hashCode();
        }
        return result;
    }

    /**
     * Does not check for duplicate keys, so callers check with findNode first. The new node is
     * returned so a subclass can index it.
     */
    Node<K, V> addLast(@NonNull K k, @NonNull V v) {
        Node<K, V> newNode = new Node<>(k, v);
        this.size++;
        Node<K, V> tailNode = this.tail;
        if (tailNode == null) {
            this.head = newNode;
            this.tail = newNode;
            return newNode;
        }
        tailNode.next = newNode;
        newNode.prev = tailNode;
        this.tail = newNode;
        return newNode;
    }

    @Override
    @NonNull
    public Iterator<Map.Entry<K, V>> iterator() 
    {
        // The range is fixed to the current head and tail, so entries appended later are not
        // visited.
        ForwardIterator forwardIterator = new ForwardIterator(this.head, this.tail);
        this.iterators.put(forwardIterator, false);
        return forwardIterator;
    }

    public V putIfAbsent(@NonNull K k, @NonNull V v) 
    {
        Node<K, V> node = findNode(k);
        if (node != null) {
            // The existing value is returned and left in place; since values are non-null, a null
            // return means the entry was inserted.
            return node.value;
        }
        addLast(k, v);
        return null;
    }

    public V remove(@NonNull K k) 
    {
        Node<K, V> toRemove = findNode(k);
        if (toRemove == null) {
            return null;
        }
        this.size--;
        // Listeners are notified while the removed node's prev and next links are still intact,
        // because iterators use them to step off it.
        if (!this.iterators.isEmpty()) {
            for (NodeRemovalListener<K, V> listener : this.iterators.keySet()) {
                listener.onNodeRemoved(toRemove);
            }
        }
        Node<K, V> prevNode = toRemove.prev;
        Node<K, V> nextNode = toRemove.next;
        // A missing prev means the node was the head; a missing next means it was the tail.
        // Removing A from A,B,C makes B the head with a null prev.
        if (prevNode != null) {
            prevNode.next = nextNode;
        } else {
            this.head = nextNode;
        }
        Node<K, V> nextNode2 = toRemove.next;
        if (nextNode2 != null) {
            nextNode2.prev = prevNode;
        } else {
            this.tail = prevNode;
        }
        // The removed node is detached completely; every listener has already moved off it.
        toRemove.next = null;
        toRemove.prev = null;
        return toRemove.value;
    }

    public int size() 
    {
        return this.size;
    }

    @Override
    public String toString() 
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Map.Entry<K, V>> i = iterator();
        while (i.hasNext()) {
            builder.append(i.next().toString());
            if (i.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    public abstract static class NodeRemovalListener<K, V> {
        abstract void onNodeRemoved(@NonNull Node<K, V> toRemove);
    }

    static class ForwardIterator<K, V> extends BidirectionalIterator<K, V> {
        ForwardIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> stepBackward(Node<K, V> entry) 
        {
            return entry.prev;
        }

        @Override
        Node<K, V> stepForward(Node<K, V> entry) 
        {
            return entry.next;
        }
    }

    /**
     * cursor is the next node to return and end is the last one in range; subclasses choose the
     * direction through stepForward and stepBackward.
     */
    private abstract static class BidirectionalIterator<K, V> extends NodeRemovalListener<K, V> implements Iterator<Map.Entry<K, V>> {
        Node<K, V> end;
        Node<K, V> cursor;

        BidirectionalIterator(Node<K, V> start, Node<K, V> end) {
            this.end = end;
            this.cursor = start;
        }

        private Node<K, V> nextNode() {
            // Reaching end, or having an empty range, yields null, which makes hasNext false.
            if (this.cursor == this.end || this.end == null) {
                return null;
            }
            return stepForward(this.cursor);
        }

        @Override // collections.iterable.SafeIterableMap.NodeRemovalListener
        public void onNodeRemoved(@NonNull Node<K, V> entry) {
            // Removing the only remaining node empties the range. Otherwise a removed end moves
            // one step back and a removed cursor moves one step on. For example, going forward
            // over A,B,C at A: removing A moves the cursor to B, and removing C shrinks the end to
            // B.
            if (this.end == entry && entry == this.cursor) {
                this.cursor = null;
                this.end = null;
            }
            Node<K, V> removedEnd = this.end;
            if (removedEnd == entry) {
                this.end = stepBackward(removedEnd);
            }
            if (this.cursor == entry) {
                this.cursor = nextNode();
            }
        }

        abstract Node<K, V> stepBackward(Node<K, V> entry);

        abstract Node<K, V> stepForward(Node<K, V> entry);

        @Override
        public boolean hasNext() 
        {
            return this.cursor != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            // The cursor advances before the current node is returned.
            Node<K, V> iteratorEntry = this.cursor;
            this.cursor = nextNode();
            return iteratorEntry;
        }
    }

    /**
     * Key and value are final and setValue throws, so entries cannot change. The hash is key hash
     * XOR value hash, the formula Map.Entry uses.
     */
    static class Node<K, V> implements Map.Entry<K, V> {
        @NonNull
        final K key;
        Node<K, V> next;
        Node<K, V> prev;
        @NonNull
        final V value;

        Node(@NonNull K key, @NonNull V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Node)) {
                return false;
            }
            Node node = (Node) o;
            return this.key.equals(node.key) && this.value.equals(node.value);
        }

        @Override
        @NonNull
        public K getKey() 
        {
            return this.key;
        }

        @Override
        @NonNull
        public V getValue() 
        {
            return this.value;
        }

        @Override
        public int hashCode() 
        {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        @Override // java.util.Map.Entry
        public V setValue(V v) 
        {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() 
        {
            return this.key + "=" + this.value;
        }
    }

    private static class ReverseIterator<K, V> extends BidirectionalIterator<K, V> {
        ReverseIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> stepBackward(Node<K, V> entry) 
        {
            // Directions are swapped, so forward means prev, and a removed end moves toward the
            // tail.
            return entry.next;
        }

        @Override
        Node<K, V> stepForward(Node<K, V> entry) 
        {
            return entry.prev;
        }
    }

    public class SafeForwardIterator extends NodeRemovalListener<K, V> implements Iterator<Map.Entry<K, V>> {
        private Node<K, V> current;
        /**
         * True until the first next call, which then starts from the head as it is at that moment.
         */
        private boolean started = true;

        SafeForwardIterator() {
        }

        @Override
        void onNodeRemoved(@NonNull Node<K, V> toRemove) {
            Node<K, V> node = this.current;
            if (toRemove != node) {
                return;
            }
            // If the current node is removed, the iterator falls back to its prev, so the next
            // call returns the node after the removed one. When there is no prev (the head was
            // removed), the iterator restarts from the new head.
            Node<K, V> prevNode = node.prev;
            this.current = prevNode;
            this.started = prevNode == null;
        }

        @Override
        public Map.Entry<K, V> next() {
            Node<K, V> node;
            if (this.started) {
                this.started = false;
                node = SafeIterableMap.this.head;
            } else {
                Node<K, V> currentNode = this.current;
                node = currentNode != null ? currentNode.next : null;
            }
            this.current = node;
            return this.current;
        }

        @Override
        public boolean hasNext() 
        {
            if (this.started) {
                return SafeIterableMap.this.head != null;
            }
            Node<K, V> node = this.current;
            // Past the last node, or with current null after starting, this reports false.
            return (node == null || node.next == null) ? false : true;
        }
    }
}
