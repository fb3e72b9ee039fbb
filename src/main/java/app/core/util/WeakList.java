/*
 * Holds weak references so the listed objects can still be garbage collected. indexOf searches the
 * referents by identity or equals. toString prints each live entry as its simple class name and
 * hex hash code, and prints DEAD for a cleared reference.
 */
package app.core.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class WeakList<T> {
	public ArrayList<WeakReference<T>> refs = new ArrayList<>();
	public ReferenceQueue<T> queue = new ReferenceQueue<>();

	public int indexOf(T obj) {
		// Scans from the end, so with duplicates the last matching index is returned, and a
		// cleared reference matches a null obj because both are null.
		for (int i = refs.size() - 1; i >= 0; i--) {
			T o = refs.get(i).get();
			if (o == obj || o != null && obj != null && o.equals(obj))
				return i;
		}

		return -1;
	}

	@Override
	public String toString() {
		Iterator<WeakReference<T>> it = refs.iterator();
		if (!it.hasNext()) {
			return "[]";
		}

		StringBuilder sb = new StringBuilder();
		sb.append('[');
		for (; ; ) {
			T o = it.next().get();
			if (o != null) {
				sb.append(o.getClass().getSimpleName());
				sb.append('@');
				sb.append(Integer.toHexString(o.hashCode()));
			} else {
				sb.append("DEAD");
			}

			if (!it.hasNext())
				return sb.append(']').toString();
			sb.append(',').append(' ');
		}
	}
}
