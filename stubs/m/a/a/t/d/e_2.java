// Stand-in for AFreeChart's gradient area renderer (obfuscated m.a.a.t.d.e_2), an
// XYLineAndShapeRenderer that fills the area under each series; AFreeChart 0.0.4 is not served.
// The area is filled with fillPaint and its top line drawn with linePaint, both Android paints
// (RecorderGraphView gives them a vertical gradient).
package m.a.a.t.d;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class e_2 extends h_2 {
    public final Paint fillPaint;
    public final Paint linePaint;
    /** Whether the top line is drawn over the area. */
    public final boolean outline;

    public e_2(Paint fillPaint, Paint linePaint, boolean outline) {
        super(true, false);
        this.fillPaint = fillPaint;
        this.linePaint = linePaint;
        this.outline = outline;
    }

    @Override
    public void drawSeries(Canvas canvas, RectF dataArea, int series, float[] xs, float[] ys) {
        if (xs.length > 1) {
            Path area = linePath(xs, ys);
            area.lineTo(xs[xs.length - 1], dataArea.bottom);
            area.lineTo(xs[0], dataArea.bottom);
            area.close();
            Paint fill = new Paint(fillPaint);
            fill.setStyle(Paint.Style.FILL);
            fill.setAntiAlias(true);
            canvas.drawPath(area, fill);
            if (outline) {
                Paint line = new Paint(linePaint);
                line.setStyle(Paint.Style.STROKE);
                line.setStrokeWidth(strokeOf(series));
                line.setAntiAlias(true);
                canvas.drawPath(linePath(xs, ys), line);
            }
        }
        drawShapes(canvas, series, xs, ys);
    }
}
