package com.google.android.gms.common.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

/**
 * A Set backed by an ArrayMap whose keys and values are the same object; membership is key
 * presence in that map.
 */
@Deprecated
public final class ArraySet<E> extends AbstractSet<E> {
    /**
     * Every key maps to itself, so the key set alone holds the elements and the values are never
     * read.
     */
    private final ArrayMap<E, E> map;

    public ArraySet() {
        this.map = new ArrayMap<>();
    }

    /**
     * Presizes the backing map so that up to capacity elements can be added without growing it.
     */
    public ArraySet(int capacity) {
        this.map = new ArrayMap<>(capacity);
    }

    @Override
    public final boolean add(E e) {
        // The containsKey check keeps the contract of returning false without touching the map
        // when the element is already present.
        if (this.map.containsKey(e)) {
            return false;
        }
        this.map.put(e, e);
        return true;
    }

    @Override
    public final boolean addAll(Collection<? extends E> collection) {
        // Merging map to map copies the other set's entries directly; the boolean result is worked
        // out from the size change, since putAll reports nothing.
        if (collection instanceof ArraySet) {
            ArraySet other = (ArraySet) collection;
            int size = size();
            this.map.putAll((SimpleArrayMap<E, E>) other.map);
            // Size only grows when a new key arrives, so 3 elements merged with {2, 5} gives 4 > 3
            // and returns true.
            return size() > size;
        }
        // Any other collection goes element by element through add, so its containsKey check skips
        // duplicates.
        return super.addAll(collection);
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public final Iterator<E> iterator() {
        // The set iterates in the key order of the backing map.
        return this.map.keySet().iterator();
    }

    @Override
    public final boolean remove(Object obj) {
        // The containsKey check lets remove report whether anything was taken out.
        if (this.map.containsKey(obj)) {
            this.map.remove(obj);
            return true;
        }
        return false;
    }

    @Override
    public final int size() {
        return this.map.size();
    }
}
