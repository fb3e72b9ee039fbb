// Stand-in for AFreeChart's org.afree.graphics.geom.Font (obfuscated m.a.c.d.c), which
// RecorderGraphView uses; AFreeChart 0.0.4 is not served. A font name, style and size in pixels.
package m.a.c.d;

import android.graphics.Paint;
import android.graphics.Typeface;

public class c {
    public final String name;
    /** Typeface style: 0 normal, 1 bold, 2 italic, 3 both. */
    public final int style;
    public final int size;

    public c(String name, int style, int size) {
        this.name = name;
        this.style = style;
        this.size = size;
    }

    /** Sets the paint's typeface and text size to this font. */
    public void applyTo(Paint paint) {
        paint.setTypeface(Typeface.create(name, style));
        paint.setTextSize(size);
    }
}
