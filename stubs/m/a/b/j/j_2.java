// Stand-in for AFreeChart's org.afree.data.xy.XYSeriesCollection (obfuscated m.a.b.j.j_2);
// AFreeChart 0.0.4 is not served.
package m.a.b.j;

import java.util.ArrayList;
import java.util.List;

import m.a.b.i.a;

public class j_2 extends a {
    /** The series (XYSeries). */
    public final List q = new ArrayList();

    /**
     * fireDatasetChanged: nothing listens for it here; the view that changed the data redraws
     * itself.
     */
    public void A() {
    }
}
