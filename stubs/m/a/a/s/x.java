// Stand-in for AFreeChart's org.afree.chart.plot.ValueMarker (obfuscated m.a.a.s.x);
// AFreeChart 0.0.4 is not served. A line across the plot at one value. As markers do, it is drawn
// at the marker's own alpha (0.8), whatever the alpha byte of the colour given.
package m.a.a.s;

import java.util.ArrayList;
import java.util.List;

public class x {
    public final double value;
    /** The colour; its red, green and blue are drawn at the marker's alpha. */
    public final int color;
    public final float stroke;
    public float alpha = 0.8f;
    /** The change listeners (the plots showing this marker). */
    public final List A = new ArrayList();

    public x(double value, int color, float stroke) {
        this.value = value;
        this.color = color;
        this.stroke = stroke;
    }
}
