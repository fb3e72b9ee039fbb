// Stand-in for AFreeChart's org.afree.chart.event.AxisChangeEvent (obfuscated m.a.a.q.a);
// AFreeChart 0.0.4 is not served.
package m.a.a.q;

public class a {
    public final Object axis;

    public a(Object axis) {
        this.axis = axis;
    }
}
