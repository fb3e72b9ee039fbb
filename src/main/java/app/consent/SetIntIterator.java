/*
 * Presents a set of Integers as a com.iabtcf IntIterator. Boxed next() and unboxed nextInt() are
 * both served from one underlying iterator, so a call to either advances the same cursor.
 */
package app.consent;

import com.iabtcf.utils.IntIterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.Set;

public final class SetIntIterator implements IntIterator {
    public final Iterator<Integer> iterator;

    public SetIntIterator(Set<Integer> set) {
        Intrinsics.checkNotNullParameter(set, "intSet");
        // Iterates over a mutable list copy of the set, so remove() drops elements from that copy
        // and leaves the caller's set unchanged.
        Iterator<Integer> it = CollectionsKt.toMutableList(set).iterator();
        this.iterator = it;
    }

    @Override
    public boolean hasNext() {
        Iterator it = this.iterator;
        return ((Iterator) it).hasNext();
    }

    @Override
    public Integer next() {
        Iterator it = this.iterator;
        return (Integer) ((Iterator) it).next();
    }

    @Override
    public int nextInt() {
        Iterator it = this.iterator;
        return ((Number) ((Iterator) it).next()).intValue();
    }

    @Override
    public void remove() {
        Iterator it = this.iterator;
        ((Iterator) it).remove();
    }
}
