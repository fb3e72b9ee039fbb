// Stand-in for AFreeChart's org.afree.chart.plot.XYPlot (obfuscated m.a.a.s.y); AFreeChart
// 0.0.4 is not served. An XY plot that draws on an Android Canvas: its background, gridlines,
// the series of its datasets through its renderer, its range markers, its outline and its two
// axes with their tick labels and labels.
package m.a.a.s;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.color.ShadedColor;
import app.color.SolidColor;
import app.color.shape.i_2;
import app.text.util.Helpers;
import m.a.a.n.m_2;
import m.a.a.n.t;
import m.a.a.t.d.h_2;
import m.a.b.i.b;
import m.a.b.j.j_2;
import m.a.e.ObjectList;

public class y {
    /** The datasets (Dataset per index). */
    public final ObjectList J = new ObjectList();
    public final t domainAxis;
    public final t rangeAxis;
    public h_2 renderer;
    public s orientation = s.r;
    /** foregroundRangeMarkers: lists of ValueMarker (m.a.a.s.x) by layer index. */
    public final Map t0 = new HashMap();
    /** backgroundPaintType; null draws no background. */
    public ShadedColor backgroundPaint = new SolidColor(Color.WHITE);
    /** domainGridlinePaintType and rangeGridlinePaintType */
    public ShadedColor x0 = new SolidColor(Color.LTGRAY);
    public ShadedColor w0 = new SolidColor(Color.LTGRAY);
    /** outlinePaintType */
    public ShadedColor R = new SolidColor(Color.GRAY);
    /** rangeZeroBaselinePaintType (the zero baseline is off, as by default) */
    public ShadedColor V = new SolidColor(Color.BLACK);

    public y(b dataset, t domainAxis, t rangeAxis, h_2 renderer) {
        J.b(0, dataset);
        this.domainAxis = domainAxis;
        this.rangeAxis = rangeAxis;
        this.renderer = renderer;
        if (domainAxis != null) {
            domainAxis.plot = this;
        }
        if (rangeAxis != null) {
            rangeAxis.plot = this;
        }
        // Both axis ranges are worked out here from the data as it stands. This stub has no
        // datasetChanged, unlike XYPlot, which re-runs configureDomainAxes and configureRangeAxes
        // when a dataset changes. So later data reach the axes only through a new call to Y() and
        // Z().
        Y();
        Z();
    }

    /** setOrientation; only VERTICAL is drawn. */
    public void t0(s orientation) {
        // Unlike XYPlot, which throws IllegalArgumentException for a null orientation and fires
        // only when the value changes, this stub stores any value, null included, and always calls
        // P().
        this.orientation = orientation;
        P();
    }

    /** setBackgroundPaintType */
    public void T(ShadedColor paint) {
        backgroundPaint = paint;
        P();
    }

    /** fireChangeEvent: nothing listens; the view redraws itself. */
    public void P() {
    }

    /** notifyListeners: nothing listens. */
    public void Q(m.a.a.q.g_2 event) {
    }

    /** getDomainAxis */
    public t e0() {
        return domainAxis;
    }

    /** getRangeAxis */
    public t k0() {
        return rangeAxis;
    }

    /** setRenderer */
    public void u0(h_2 renderer) {
        // Unlike XYPlot.setRenderer, which also gives the renderer this plot and re-runs
        // configureDomainAxes and configureRangeAxes, this stub only swaps the field, so the axis
        // ranges stay as they were.
        this.renderer = renderer;
        P();
    }

    /** getDataset */
    public b d0(int index) {
        return (b) J.a(index);
    }

    /** configureDomainAxes */
    public void Y() {
        if (domainAxis != null && domainAxis.O) {
            domainAxis.m();
        }
    }

    /** configureRangeAxes */
    public void Z() {
        if (rangeAxis != null && rangeAxis.O) {
            rangeAxis.m();
        }
    }

    /** The smallest and largest x (for the domain axis) or y of all the series, NaN when none. */
    public double[] dataBounds(t axis) {
        double min = Double.NaN, max = Double.NaN;
        for (int d = 0; d < J.size(); d++) {
            if (!(J.a(d) instanceof j_2)) {
                continue;
            }
            for (Object series : ((j_2) J.a(d)).q) {
                m.a.b.j.i_2 xy = (m.a.b.j.i_2) series;
                double low = axis == domainAxis ? xy.w : xy.y;
                double high = axis == domainAxis ? xy.x : xy.z;
                if (!Double.isNaN(low)) {
                    min = Double.isNaN(min) ? low : Math.min(min, low);
                    max = Double.isNaN(max) ? high : Math.max(max, high);
                }
            }
        }
        return new double[]{min, max};
    }

    /** draw(canvas, area, anchor, parentState, info): the plot inside area. */
    public void L(Canvas canvas, i_2 area, PointF anchor, Object parentState, Object info) {
        // This stub ignores anchor, parentState and info. XYPlot would record the plot area and
        // the data area in a non-null info.
        RectF bounds = new RectF(area.a);
        Paint rangeTicks = rangeAxis.tickTextPaint();
        Paint domainTicks = domainAxis.tickTextPaint();
        Paint rangeLabel = rangeAxis.labelTextPaint();
        Paint domainLabel = domainAxis.labelTextPaint();
        float gap = rangeTicks.getFontSpacing() / 2;

        // Room for the axes: the range tick labels (measured at the whole height) and label on the
        // left, the domain tick labels and label below
        m_2 rangeUnit = rangeAxis.tickUnit(bounds.height(), rangeTicks.getFontSpacing() * 2);
        double[] rangeValues = rangeAxis.ticks(rangeUnit);
        float tickWidth = 0;
        for (double value : rangeValues) {
            tickWidth = Math.max(tickWidth, rangeTicks.measureText(t.format(rangeUnit, value)));
        }
        boolean hasRangeLabel = rangeAxis.label != null && !rangeAxis.label.isEmpty();
        boolean hasDomainLabel = domainAxis.label != null && !domainAxis.label.isEmpty();
        float left = bounds.left + tickWidth + gap + (hasRangeLabel ? rangeLabel.getFontSpacing() + gap : 0);
        float bottom = bounds.bottom - gap - (domainAxis.u ? domainTicks.getFontSpacing() : 0)
                - (hasDomainLabel ? domainLabel.getFontSpacing() : 0);
        RectF data = new RectF(left, bounds.top + gap, bounds.right - gap, bottom);
        if (data.width() <= 0 || data.height() <= 0) {
            return;
        }

        if (backgroundPaint != null) {
            canvas.drawRect(data, Helpers.createPaint(Paint.ANTI_ALIAS_FLAG, backgroundPaint));
        }

        // Gridlines at the ticks
        rangeUnit = rangeAxis.tickUnit(data.height(), rangeTicks.getFontSpacing() * 2);
        rangeValues = rangeAxis.ticks(rangeUnit);
        m_2 domainUnit = domainAxis.tickUnit(data.width(), domainTicks.getTextSize() * 4);
        double[] domainValues = domainAxis.ticks(domainUnit);
        Paint rangeGrid = Helpers.createStrokePaint(w0, 1f, null);
        for (double value : rangeValues) {
            float py = rangeAxis.position(value, data.bottom, data.top);
            canvas.drawLine(data.left, py, data.right, py, rangeGrid);
        }
        Paint domainGrid = Helpers.createStrokePaint(x0, 1f, null);
        for (double value : domainValues) {
            float px = domainAxis.position(value, data.left, data.right);
            canvas.drawLine(px, data.top, px, data.bottom, domainGrid);
        }

        // The series, kept inside the data area
        canvas.save();
        canvas.clipRect(data);
        for (int d = 0; d < J.size() && renderer != null; d++) {
            if (!(J.a(d) instanceof j_2)) {
                continue;
            }
            List seriesList = ((j_2) J.a(d)).q;
            for (int n = 0; n < seriesList.size(); n++) {
                List items = ((m.a.b.j.i_2) seriesList.get(n)).s;
                float[] xs = new float[items.size()];
                float[] ys = new float[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    m.a.b.j.e_2 item = (m.a.b.j.e_2) items.get(i);
                    xs[i] = domainAxis.position(item.h(), data.left, data.right);
                    ys[i] = rangeAxis.position(item.k(), data.bottom, data.top);
                }
                renderer.drawSeries(canvas, data, n, xs, ys);
            }
        }

        // Range markers over the series
        for (Object layer : t0.values()) {
            for (Object object : (Collection) layer) {
                x marker = (x) object;
                if (marker.value < rangeAxis.lower || marker.value > rangeAxis.upper) {
                    continue;
                }
                Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
                line.setColor(marker.color);
                line.setAlpha(Math.round(marker.alpha * 255));
                line.setStyle(Paint.Style.STROKE);
                line.setStrokeWidth(marker.stroke);
                float py = rangeAxis.position(marker.value, data.bottom, data.top);
                canvas.drawLine(data.left, py, data.right, py, line);
            }
        }
        canvas.restore();

        canvas.drawRect(data, Helpers.createStrokePaint(R, 1f, null));
        canvas.drawLine(data.left, data.bottom, data.right, data.bottom, Helpers.createStrokePaint(domainAxis.t, 1f, null));
        canvas.drawLine(data.left, data.top, data.left, data.bottom, Helpers.createStrokePaint(rangeAxis.t, 1f, null));

        // Tick labels and axis labels
        if (rangeAxis.u) {
            rangeTicks.setTextAlign(Paint.Align.RIGHT);
            for (double value : rangeValues) {
                float py = rangeAxis.position(value, data.bottom, data.top);
                canvas.drawText(t.format(rangeUnit, value), data.left - gap / 2, py - (rangeTicks.ascent() + rangeTicks.descent()) / 2, rangeTicks);
            }
        }
        float below = data.bottom + gap / 2;
        if (domainAxis.u) {
            domainTicks.setTextAlign(Paint.Align.CENTER);
            for (double value : domainValues) {
                float px = domainAxis.position(value, data.left, data.right);
                canvas.drawText(t.format(domainUnit, value), px, below - domainTicks.ascent(), domainTicks);
            }
            below += domainTicks.getFontSpacing();
        }
        if (hasDomainLabel) {
            domainLabel.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(domainAxis.label, data.centerX(), below - domainLabel.ascent(), domainLabel);
        }
        if (hasRangeLabel) {
            rangeLabel.setTextAlign(Paint.Align.CENTER);
            canvas.save();
            canvas.rotate(-90, bounds.left, data.centerY());
            canvas.drawText(rangeAxis.label, bounds.left, data.centerY() - rangeLabel.ascent(), rangeLabel);
            canvas.restore();
        }
    }
}
