// Stand-in for AFreeChart's org.afree.chart.ChartFactory (obfuscated m.a.a.c); AFreeChart 0.0.4
// is not served. Its theme leaves a chart as built: the stand-in chart already starts with the
// theme's plain look, and RecorderGraphView sets its own colours and fonts after applying it.
package m.a.a;

public class c {
    /** The chart theme. */
    public static d_2 a = new d_2() {
        @Override
        public void a(a chart) {
        }
    };
}
