// Stand-in for AFreeChart's org.afree.data.general.SeriesException (obfuscated m.a.b.i.k_2);
// AFreeChart 0.0.4 is not served.
package m.a.b.i;

public class k_2 extends RuntimeException {
    public k_2(String message) {
        super(message);
    }
}
