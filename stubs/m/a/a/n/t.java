// Stand-in for AFreeChart's org.afree.chart.axis.ValueAxis (obfuscated m.a.a.n.t); AFreeChart
// 0.0.4 is not served. Keeps the axis' range, label, fonts and paints, and works out its ticks
// for the plot that draws it (m.a.a.s.y).
package m.a.a.n;

import android.graphics.Color;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import app.color.ShadedColor;
import app.color.SolidColor;
import app.text.util.Helpers;
import m.a.c.d.c;

public abstract class t {
    public final String label;
    /** tickLabelsVisible */
    public boolean u = true;
    /** axisLinePaint */
    public ShadedColor t = new SolidColor(Color.GRAY);
    public ShadedColor labelPaint = new SolidColor(Color.BLACK);
    public ShadedColor tickLabelPaint = new SolidColor(Color.DKGRAY);
    public c labelFont = new c("SansSerif", 0, 12);
    public c tickLabelFont = new c("SansSerif", 0, 10);
    /** lowerMargin and upperMargin, as parts of the data's span added by autoRange. */
    public double S = 0.05;
    public double R = 0.05;
    /** autoRange */
    public boolean O = true;
    /** standardTickUnits; null picks 1, 2, 5 steps. */
    public s U;
    public double lower = 0.0;
    public double upper = 1.0;
    /** The plot the axis belongs to (set by the plot), which gives the data for autoRange. */
    public m.a.a.s.y plot;

    protected t(String label) {
        this.label = label;
    }

    /** fireChangeEvent: nothing listens; the view redraws itself. */
    public void d() {
    }

    /** notifyListeners: nothing listens. */
    public void f(m.a.a.q.a event) {
    }

    /** setLabelPaintType */
    public void j(ShadedColor paint) {
        labelPaint = paint;
        d();
    }

    /** setTickLabelPaintType */
    public void l(ShadedColor paint) {
        tickLabelPaint = paint;
        d();
    }

    /** setLabelFont */
    public void i(c font) {
        labelFont = font;
        d();
    }

    /** setTickLabelFont */
    public void k(c font) {
        tickLabelFont = font;
        d();
    }

    /** setRange(range, turnOffAutoRange, notify) */
    public void s(m.a.b.e_2 range, boolean turnOffAutoRange, boolean notify) {
        if (turnOffAutoRange) {
            O = false;
        }
        lower = range.lower;
        upper = range.upper;
        if (notify) {
            d();
        }
    }

    /** Whether autoRange takes in zero. */
    protected boolean includesZero() {
        return false;
    }

    /** autoAdjustRange: the data's span on this axis, widened by the margins. */
    public void m() {
        if (plot == null) {
            return;
        }
        double[] bounds = plot.dataBounds(this);
        double min = bounds[0], max = bounds[1];
        if (Double.isNaN(min)) {
            min = 0.0;
            max = 1.0;
        }
        if (includesZero()) {
            min = Math.min(min, 0.0);
            max = Math.max(max, 0.0);
        }
        double span = max - min;
        if (span <= 0.0) {
            min -= 0.5;
            max += 0.5;
            span = 1.0;
        }
        lower = min - span * S;
        upper = max + span * R;
    }

    /** The on-screen position of value, for the axis drawn from start to end. */
    public float position(double value, float start, float end) {
        return (float) (start + (value - lower) / (upper - lower) * (end - start));
    }

    /** The tick unit that leaves at least minSpacing pixels between ticks over length pixels. */
    public m_2 tickUnit(float length, float minSpacing) {
        double wanted = (upper - lower) * minSpacing / Math.max(1f, length);
        if (U != null && !U.units.isEmpty()) {
            return U.ceiling(wanted);
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(Math.max(wanted, 1e-9))));
        double size = magnitude;
        for (double step : new double[]{1, 2, 5, 10}) {
            size = step * magnitude;
            if (size >= wanted) {
                break;
            }
        }
        return new m_2(size, size >= 1 ? new DecimalFormat("0") : new DecimalFormat("0.##"), 0);
    }

    /** The tick values of unit within the range. */
    public double[] ticks(m_2 unit) {
        double first = Math.ceil(lower / unit.size - 1e-9) * unit.size;
        int count = Math.max(0, (int) Math.floor((upper - first) / unit.size + 1e-9) + 1);
        count = Math.min(count, 1000);
        double[] values = new double[count];
        for (int n = 0; n < count; n++) {
            values[n] = first + n * unit.size;
        }
        return values;
    }

    public Paint labelTextPaint() {
        Paint paint = Helpers.createPaint(Paint.ANTI_ALIAS_FLAG, labelPaint);
        labelFont.applyTo(paint);
        return paint;
    }

    public Paint tickTextPaint() {
        Paint paint = Helpers.createPaint(Paint.ANTI_ALIAS_FLAG, tickLabelPaint);
        tickLabelFont.applyTo(paint);
        return paint;
    }

    public static String format(m_2 unit, double value) {
        NumberFormat format = unit.format != null ? unit.format : new DecimalFormat("0.##");
        return format.format(value);
    }
}
