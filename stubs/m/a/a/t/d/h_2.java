// Stand-in for AFreeChart's org.afree.chart.renderer.xy.XYLineAndShapeRenderer (obfuscated
// m.a.a.t.d.h_2); AFreeChart 0.0.4 is not served. Draws each series of the plot's datasets as a
// line through its points, with a dot at each point where the series' shapes are visible.
package m.a.a.t.d;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.color.ShadedColor;
import app.color.SolidColor;
import app.text.util.Helpers;
import m.a.e.ObjectList;

public class h_2 {
    public final boolean linesVisible;
    public final boolean shapesVisible;
    /** seriesShapesVisible (Boolean per series; null follows shapesVisible) */
    public final ObjectList M = new ObjectList();
    /** baseShapesFilled */
    public boolean N = true;
    /** seriesStroke (Float width per series) */
    public final ObjectList x = new ObjectList();
    /** seriesPaint (ShadedColor per series) */
    public final ObjectList r_2 = new ObjectList();

    public h_2(boolean lines, boolean shapes) {
        this.linesVisible = lines;
        this.shapesVisible = shapes;
    }

    /** fireChangeEvent: nothing listens; the view redraws itself. */
    public void f() {
    }

    protected float strokeOf(int series) {
        Object width = x.a(series);
        return width instanceof Float ? (Float) width : 1f;
    }

    protected ShadedColor paintOf(int series) {
        Object paint = r_2.a(series);
        return paint instanceof ShadedColor ? (ShadedColor) paint : new SolidColor(Color.BLACK);
    }

    protected boolean shapesVisible(int series) {
        Object visible = M.a(series);
        return visible instanceof Boolean ? (Boolean) visible : shapesVisible;
    }

    /**
     * Draws one series, given as screen points (xs[i], ys[i]), inside dataArea.
     */
    public void drawSeries(Canvas canvas, RectF dataArea, int series, float[] xs, float[] ys) {
        if (linesVisible && xs.length > 1) {
            Paint line = Helpers.createStrokePaint(paintOf(series), strokeOf(series), null);
            canvas.drawPath(linePath(xs, ys), line);
        }
        drawShapes(canvas, series, xs, ys);
    }

    protected void drawShapes(Canvas canvas, int series, float[] xs, float[] ys) {
        if (!shapesVisible(series)) {
            return;
        }
        Paint dot = Helpers.createPaint(Paint.ANTI_ALIAS_FLAG, paintOf(series));
        dot.setStyle(N ? Paint.Style.FILL : Paint.Style.STROKE);
        float radius = Math.max(2f, strokeOf(series) * 0.75f);
        for (int i = 0; i < xs.length; i++) {
            canvas.drawCircle(xs[i], ys[i], radius, dot);
        }
    }

    protected static Path linePath(float[] xs, float[] ys) {
        Path path = new Path();
        for (int i = 0; i < xs.length; i++) {
            if (i == 0) {
                path.moveTo(xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        return path;
    }
}
