// Stand-in for AFreeChart's org.afree.data.Range (obfuscated m.a.b.e_2); AFreeChart 0.0.4 is not
// served.
package m.a.b;

public class e_2 {
    public final double lower;
    public final double upper;

    public e_2(double lower, double upper) {
        if (lower > upper) {
            throw new IllegalArgumentException("Range(double, double): require lower (" + lower + ") <= upper (" + upper + ").");
        }
        this.lower = lower;
        this.upper = upper;
    }
}
