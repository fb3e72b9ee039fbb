// Stand-in for AFreeChart's org.afree.util.ObjectList, the per-index lists (per series, per
// dataset) the chart's renderers and plot keep; AFreeChart 0.0.4 is not served. RecorderGraphView
// reaches it only through fields, so it keeps its real name here.
package m.a.e;

import java.util.ArrayList;

public class ObjectList {
    private final ArrayList<Object> items = new ArrayList<>();

    /** The object at index, or null when none was set there. */
    public Object a(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /** Sets the object at index, growing the list as needed. */
    public void b(int index, Object object) {
        while (items.size() <= index) {
            items.add(null);
        }
        items.set(index, object);
    }

    public int size() {
        return items.size();
    }
}
