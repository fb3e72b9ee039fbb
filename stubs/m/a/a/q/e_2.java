// Stand-in for AFreeChart's org.afree.chart.event.ChartProgressEvent (obfuscated m.a.a.q.e_2);
// AFreeChart 0.0.4 is not served. Type 1 = drawing started, 2 = drawing finished.
package m.a.a.q;

public class e_2 {
    public final Object source;
    public final m.a.a.a chart;
    public final int type;
    public final int percent;

    public e_2(Object source, m.a.a.a chart, int type, int percent) {
        this.source = source;
        this.chart = chart;
        this.type = type;
        this.percent = percent;
    }
}
