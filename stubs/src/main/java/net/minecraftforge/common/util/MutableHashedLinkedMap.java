// Stand-in for Minecraft Forge: net.minecraftforge.common.util.MutableHashedLinkedMap (an insertion-ordered map whose keys
// are compared by a hashing strategy; entries may be put before/after another key).
package net.minecraftforge.common.util;

import it.unimi.dsi.fastutil.Hash;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenCustomHashMap;

import java.util.*;

public class MutableHashedLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    public static final Hash.Strategy<Object> BASIC = new Hash.Strategy<>() {
        public int hashCode(Object o) { return Objects.hashCode(o); }
        public boolean equals(Object a, Object b) { return Objects.equals(a, b); }
    };

    private final Object2ObjectLinkedOpenCustomHashMap<K, V> map;

    public MutableHashedLinkedMap() { this(BASIC); }
    public MutableHashedLinkedMap(Hash.Strategy<? super K> strategy) { map = new Object2ObjectLinkedOpenCustomHashMap<>(strategy); }

    public V put(K key, V value) { return map.put(key, value); }
    public boolean contains(K key) { return map.containsKey(key); }
    public boolean isEmpty() { return map.isEmpty(); }
    public int size() { return map.size(); }
    public V get(K key) { return map.get(key); }
    public V remove(K key) { return map.remove(key); }
    public K first() { return map.isEmpty() ? null : map.firstKey(); }
    public K last() { return map.isEmpty() ? null : map.lastKey(); }
    public V putFirst(K key, V value) { V old = map.remove(key); map.putAndMoveToFirst(key, value); return old; }
    public V putAfter(K after, K key, V value) { return putNear(after, key, value, true); }
    public V putBefore(K before, K key, V value) { return putNear(before, key, value, false); }

    private V putNear(K anchor, K key, V value, boolean after) {
        V old = map.remove(key);
        if (!map.containsKey(anchor)) { map.put(key, value); return old; }
        List<Map.Entry<K, V>> all = new ArrayList<>();
        for (Map.Entry<K, V> e : map.entrySet()) all.add(Map.entry(e.getKey(), e.getValue()));
        map.clear();
        for (Map.Entry<K, V> e : all) {
            boolean here = map.strategy().equals(e.getKey(), anchor);
            if (here && !after) map.put(key, value);
            map.put(e.getKey(), e.getValue());
            if (here && after) map.put(key, value);
        }
        return old;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        Iterator<Map.Entry<K, V>> it = map.object2ObjectEntrySet().stream().map(e -> Map.entry(e.getKey(), e.getValue())).toList().iterator();
        return new Iterator<>() {
            Map.Entry<K, V> cur;
            public boolean hasNext() { return it.hasNext(); }
            public Map.Entry<K, V> next() { return cur = it.next(); }
            public void remove() { map.remove(cur.getKey()); }
        };
    }
}
