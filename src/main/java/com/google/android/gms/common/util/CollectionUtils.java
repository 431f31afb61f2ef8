/*
 * Builds small collections that callers cannot change. Each factory fills a fresh mutable
 * container from newSet or newMap, then wraps it in an unmodifiable view. The container type is
 * chosen by size: array-backed up to 256 entries and hash-based above that, so small collections
 * stay compact.
 */
package com.google.android.gms.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import android.support.v4.util.ArrayMap;

public final class CollectionUtils {
    /**
     * A repeated key keeps the later value, so mapOf(a, 1, a, 2) returns a one-entry map from a to
     * 2.
     */
    public static <K, V> Map<K, V> mapOf(K k, V v, K k2, V v2) {
        Map map = newMap(2, false);
        map.put(k, v);
        map.put(k2, v2);
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> mapOf(K k, V v, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        Map map = newMap(6, false);
        map.put(k, v);
        map.put(k2, v2);
        map.put(k3, v3);
        map.put(k4, v4);
        map.put(k5, v5);
        map.put(k6, v6);
        return Collections.unmodifiableMap(map);
    }

    /**
     * A duplicate argument collapses, so setOf(a, a, b) yields a set of size 2.
     */
    public static <T> Set<T> setOf(T t, T t2, T t3) {
        Set set = newSet(3, false);
        set.add(t);
        set.add(t2);
        set.add(t3);
        return Collections.unmodifiableSet(set);
    }

    /**
     * Lengths 0 and 1 return the JDK empty set and singleton without building a container. Lengths
     * 2 and 4 add elements one at a time, length 3 goes to the three-argument overload, and longer
     * arrays go through Collections.addAll. Every result rejects changes.
     */
    public static <T> Set<T> setOf(T... elements) {
        switch (elements.length) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(elements[0]);
            case 2:
                T t = elements[0];
                T t2 = elements[1];
                Set set = newSet(2, false);
                set.add(t);
                set.add(t2);
                return Collections.unmodifiableSet(set);
            case 3:
                return setOf(elements[0], elements[1], elements[2]);
            case 4:
                T t3 = elements[0];
                T t4 = elements[1];
                T t5 = elements[2];
                T t6 = elements[3];
                Set set2 = newSet(4, false);
                set2.add(t3);
                set2.add(t4);
                set2.add(t5);
                set2.add(t6);
                return Collections.unmodifiableSet(set2);
            default:
                // With 300 elements, newSet gets 300, which is above 256, so a HashSet sized for
                // 300 is used.
                Set set3 = newSet(elements.length, false);
                Collections.addAll(set3, elements);
                return Collections.unmodifiableSet(set3);
        }
    }

    private static <T> Set<T> newSet(int size, boolean ignored) {
        // Up to 256 elements use the array-backed set; beyond that a HashSet with load factor 1.0
        // sized to the count, so filling exactly size entries never triggers a rehash. The boolean
        // parameter is ignored.
        return size <= 256 ? new ArraySet(size) : new HashSet(size, 1.0f);
    }

    /**
     * Uses the same size rule as newSet; the two mapOf overloads ask for 2 and 6 entries, so they
     * always get an ArrayMap.
     */
    private static <K, V> Map<K, V> newMap(int size, boolean ignored) {
        return size <= 256 ? new ArrayMap(size) : new HashMap(size, 1.0f);
    }
}
