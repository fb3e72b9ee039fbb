// Stand-in for AFreeChart's org.afree.data.xy.XYDataItem (obfuscated m.a.b.j.e_2); AFreeChart
// 0.0.4 is not served. Items order by their x value.
package m.a.b.j;

public class e_2 implements Comparable {
    /** x */
    public Number i;
    /** y; may be null */
    public Number q;

    public e_2(Number x, Number y) {
        if (x == null) {
            throw new IllegalArgumentException("Null 'x' argument.");
        }
        this.i = x;
        this.q = y;
    }

    /** getXValue */
    public double h() {
        return i.doubleValue();
    }

    /** getYValue: NaN when y is null */
    public double k() {
        return q != null ? q.doubleValue() : Double.NaN;
    }

    @Override
    public int compareTo(Object other) {
        return Double.compare(h(), ((e_2) other).h());
    }
}
