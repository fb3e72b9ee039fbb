// Stand-in for AFreeChart's org.afree.chart.title.Title (obfuscated m.a.a.v.e_2); AFreeChart
// 0.0.4 is not served.
package m.a.a.v;

import android.graphics.Canvas;
import android.graphics.RectF;

public abstract class e_2 {
    /** visible */
    public boolean t = true;

    /**
     * Draws the title at the top of area.
     * @return the height it took
     */
    public abstract float draw(Canvas canvas, RectF area);
}
