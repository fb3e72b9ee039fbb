// Stand-in for AFreeChart's org.afree.chart.axis.NumberTickUnit (obfuscated m.a.a.n.m_2);
// AFreeChart 0.0.4 is not served.
package m.a.a.n;

import java.text.NumberFormat;

public class m_2 {
    public final double size;
    public final NumberFormat format;
    public final int minorTickCount;

    public m_2(double size, NumberFormat format, int minorTickCount) {
        this.size = size;
        this.format = format;
        this.minorTickCount = minorTickCount;
    }
}
