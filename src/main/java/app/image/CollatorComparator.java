/*
 * Orders two objects, each of which must be a String, by the given Collator's locale-aware rules.
 */
package app.image;

import java.text.Collator;
import java.util.Comparator;

public class CollatorComparator implements Comparator
{
    public final Collator collator;

    public CollatorComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        String s1 = (String) lhs;
        String s2 = (String) rhs;
        return collator.compare(s1, s2);
    }
}
