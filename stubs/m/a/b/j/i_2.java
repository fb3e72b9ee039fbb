// Stand-in for AFreeChart's org.afree.data.xy.XYSeries (obfuscated m.a.b.j.i_2); AFreeChart
// 0.0.4 is not served. RecorderGraphView adds the items itself, so only the data and the bounds
// bookkeeping it calls are here.
package m.a.b.j;

import java.util.ArrayList;
import java.util.List;

import m.a.b.i.g_2;

public class i_2 extends g_2 {
    /** The items (XYDataItem), kept in x order while autoSort is set. */
    public final List s = new ArrayList();
    /** maximumItemCount */
    public int t = Integer.MAX_VALUE;
    /** autoSort */
    public boolean u = true;
    /** allowDuplicateXValues */
    public boolean v = true;
    /** Smallest and largest x, smallest and largest y; NaN while unknown. */
    public double w = Double.NaN;
    public double x = Double.NaN;
    public double y = Double.NaN;
    public double z = Double.NaN;

    public i_2(String key) {
        super(key);
    }

    /** getItemCount */
    public int d() {
        return s.size();
    }

    /**
     * fireSeriesChanged: nothing listens for it here; the view that changed the series redraws
     * itself.
     */
    public void a() {
    }

    /** Finds the bounds again from all the items. */
    public void b() {
        w = x = y = z = Double.NaN;
        for (Object item : s) {
            g((e_2) item);
        }
    }

    /** Widens the bounds to take in an added item. */
    public void g(e_2 item) {
        double itemX = item.h();
        w = minIgnoreNaN(w, itemX);
        x = maxIgnoreNaN(x, itemX);
        if (item.q != null) {
            double itemY = item.k();
            y = minIgnoreNaN(y, itemY);
            z = maxIgnoreNaN(z, itemY);
        }
    }

    private static double minIgnoreNaN(double a, double b) {
        return Double.isNaN(a) ? b : Double.isNaN(b) ? a : Math.min(a, b);
    }

    private static double maxIgnoreNaN(double a, double b) {
        return Double.isNaN(a) ? b : Double.isNaN(b) ? a : Math.max(a, b);
    }
}
