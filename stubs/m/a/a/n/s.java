// Stand-in for AFreeChart's org.afree.chart.axis.TickUnits (obfuscated m.a.a.n.s); AFreeChart
// 0.0.4 is not served.
package m.a.a.n;

import java.util.ArrayList;
import java.util.List;

public class s {
    /** The units, smallest first. */
    public final List<m_2> units = new ArrayList<>();

    /** add */
    public void a(m_2 unit) {
        int index = 0;
        while (index < units.size() && units.get(index).size < unit.size) {
            index++;
        }
        units.add(index, unit);
    }

    /** The smallest unit at least size, or the largest one. */
    public m_2 ceiling(double size) {
        for (m_2 unit : units) {
            if (unit.size >= size) {
                return unit;
            }
        }
        return units.isEmpty() ? null : units.get(units.size() - 1);
    }
}
