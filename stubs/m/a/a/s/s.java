// Stand-in for AFreeChart's org.afree.chart.plot.PlotOrientation (obfuscated m.a.a.s.s);
// AFreeChart 0.0.4 is not served.
package m.a.a.s;

public final class s {
    public static final s q = new s("PlotOrientation.HORIZONTAL");
    /** VERTICAL */
    public static final s r = new s("PlotOrientation.VERTICAL");

    private final String name;

    private s(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
