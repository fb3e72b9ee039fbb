// Stand-in for AFreeChart's org.afree.graphics.geom.RectShape (obfuscated app.color.shape.i_2),
// the rectangle RecorderGraphView draws its chart into; AFreeChart 0.0.4 is not served.
package app.color.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class i_2 {
    public final RectF a;

    public i_2(double x, double y, double width, double height) {
        a = new RectF((float) x, (float) y, (float) (x + width), (float) (y + height));
    }

    /** draw: the outline, with paint as a stroke. */
    public void a(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(a, paint);
    }

    /** fill */
    public void e(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(a, paint);
    }

    /** getHeight */
    public double h() {
        return a.height();
    }

    /** getWidth */
    public double i() {
        return a.width();
    }

    /** setRect: the same rectangle as other. */
    public void k(i_2 other) {
        a.set(other.a);
    }
}
