// Stand-in for AFreeChart's org.afree.chart.ChartTheme (obfuscated m.a.a.d_2); AFreeChart 0.0.4
// is not served.
package m.a.a;

public interface d_2 {
    /** apply */
    void a(a chart);
}
