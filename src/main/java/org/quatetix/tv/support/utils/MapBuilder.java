/*
 * Fluent builder that collects key/value pairs into a HashMap. The map is created on the first put
 * call of any kind. build hands back that same instance, so puts made after build still change the
 * returned map. With no puts, build returns a fresh empty map.
 */
package org.quatetix.tv.support.utils;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder<K, V> {

    private Map<K, V> map;

    public static MapBuilder create() {
        return new MapBuilder();
    }

    public MapBuilder put(K key, V value) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(key, value);
        return this;
    }

    public MapBuilder putString(K key, V value) {
        if (map == null) {
            map = new HashMap<>();
        }
        // Stores the value's toString() result. The cast to V is unchecked, so a String is stored
        // whatever V is.
        map.put(key, value == null ? null : (V) value.toString());
        return this;
    }

    public MapBuilder putStringIf(boolean condition, K key, V value) {
        // The map is created even when the condition is false, so build returns that instance
        // rather than a new one.
        if (map == null) {
            map = new HashMap<>();
        }
        if (condition) {
            map.put(key, value == null ? null : (V) value.toString());
        }
        return this;
    }

    public Map<K, V> build() {
        return map == null ? new HashMap<>() : map;
    }

}
