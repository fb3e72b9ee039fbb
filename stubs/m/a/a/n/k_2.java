// Stand-in for AFreeChart's org.afree.chart.axis.NumberAxis (obfuscated m.a.a.n.k_2);
// AFreeChart 0.0.4 is not served.
package m.a.a.n;

public class k_2 extends t {
    /** autoRangeIncludesZero */
    public boolean Y = true;

    public k_2(String label) {
        super(label);
    }

    @Override
    protected boolean includesZero() {
        return Y;
    }
}
