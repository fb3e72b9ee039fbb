// Stand-in for AFreeChart's org.afree.chart.event.PlotChangeEvent (obfuscated m.a.a.q.g_2);
// AFreeChart 0.0.4 is not served.
package m.a.a.q;

public class g_2 {
    public final Object plot;

    public g_2(Object plot) {
        this.plot = plot;
    }
}
