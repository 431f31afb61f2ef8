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
public final class zza<E> extends AbstractSet<E> {
    private final ArrayMap<E, E> zzaJC;

    public zza() {
        this.zzaJC = new ArrayMap<>();
    }

    public zza(int i) {
        this.zzaJC = new ArrayMap<>(i);
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final boolean add(E e) {
        // The containsKey check keeps the contract of returning false without touching the map
        // when the element is already present.
        if (this.zzaJC.containsKey(e)) {
            return false;
        }
        this.zzaJC.put(e, e);
        return true;
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final boolean addAll(Collection<? extends E> collection) {
        // Merging map to map copies the other set's entries directly; the boolean result is worked
        // out from the size change, since putAll reports nothing.
        if (collection instanceof zza) {
            zza other = (zza) collection;
            int size = size();
            this.zzaJC.putAll((SimpleArrayMap<E, E>) other.zzaJC);
            // Size only grows when a new key arrives, so 3 elements merged with {2, 5} gives 4 > 3
            // and returns true.
            return size() > size;
        }
        return super.addAll(collection);
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final void clear() {
        this.zzaJC.clear();
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final boolean contains(Object obj) {
        return this.zzaJC.containsKey(obj);
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.lang.Iterable, java.util.Set
    public final Iterator<E> iterator() {
        return this.zzaJC.keySet().iterator();
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final boolean remove(Object obj) {
        // The containsKey check lets remove report whether anything was taken out.
        if (this.zzaJC.containsKey(obj)) {
            this.zzaJC.remove(obj);
            return true;
        }
        return false;
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final int size() {
        return this.zzaJC.size();
    }
}
