/*
 * Adds a HashMap from key to list node on top of the linked SafeIterableMap, so lookups, contains
 * and putIfAbsent skip walking the list. The index must stay in step with the list: putIfAbsent
 * records the node that addLast creates, and remove drops the key after the base removal.
 */
package collections.iterable;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class IndexedSafeMap<K, V> extends SafeIterableMap<K, V> {
    private final HashMap<K, Node<K, V>> nodeIndex = new HashMap<>();

    @Override // collections.iterable.SafeIterableMap
    protected Node<K, V> findNode(K k) 
    {
        return this.nodeIndex.get(k);
    }

    public boolean contains(K k) 
    {
        return this.nodeIndex.containsKey(k);
    }

    @Override // collections.iterable.SafeIterableMap
    public V putIfAbsent(@NonNull K k, @NonNull V v) 
    {
        Node<K, V> node = findNode(k);
        if (node != null) {
            return node.value;
        }
        this.nodeIndex.put(k, addLast(k, v));
        return null;
    }

    @Override
    public V remove(@NonNull K key) 
    {
        // The base remove finds the node through the overridden findNode, so the index entry can
        // only be dropped after it returns.
        V removedValue = super.remove(key);
        nodeIndex.remove(key);
        return removedValue;
    }

    // Returns the entry inserted just before the given key, or null.
    public Map.Entry<K, V> getEntry(K k) 
    {
        if (contains(k)) {
            return this.nodeIndex.get(k).prev;
        }
        return null;
    }
}
