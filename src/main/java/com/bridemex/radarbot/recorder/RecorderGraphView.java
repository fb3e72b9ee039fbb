/*
 * A View that graphs recorded speeds against their position in the recording. The constructor sets
 * static fonts and a stroke width from sp units and links one series into a collection, and
 * onSizeChanged stores the drawing bounds. getChart builds and styles the chart on first use and
 * caches it. setItems refills the series, widens the range axis and attaches the collection to the
 * plot before asking for a redraw, and onDraw then paints the cached chart into the stored bounds.
 * setMarker keeps at most one marker, under key 0 of the plot's marker map.
 */
package com.bridemex.radarbot.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.bridemex.radars_uk_free.R;

import app.alert.RadarDatabase;
import app.radar.Settings2;
import app.recorder.RecordPoint;

import app.text.util.Helpers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import m.a.a.a;
import m.a.a.n.k_2;
import m.a.a.n.m_2;
import m.a.a.n.t;
import m.a.a.s.s;
import m.a.a.s.x;
import m.a.a.s.y;
import m.a.a.t.d.e_2;
import m.a.a.t.d.h_2;
import m.a.b.i.g_2;
import m.a.b.j.j_2;
import app.color.SolidColor;
import app.color.shape.i_2;

public class RecorderGraphView extends View {
    /**
     * These statics are written by each constructor run outside edit mode, so every instance
     * shares the fonts and stroke width from the most recently built view.
     */
    public static m.a.c.d.c titleFont;
    public static m.a.c.d.c labelFont;
    public static float strokeWidth;
    public static final SolidColor transparentColor = new SolidColor(Color.TRANSPARENT);
    public static final SolidColor whiteColor = new SolidColor(Color.WHITE);

    /**
     * Set only in onSizeChanged, so onDraw relies on a size change having happened before the
     * first draw.
     */
    public i_2 plotBounds;
    public j_2 seriesCollection;
    public m.a.b.j.i_2 series;
    /**
     * Built by getChart on first use and reused afterwards, so settings read there, such as the
     * speed unit label, stay as they were at that moment.
     */
    public a chart;
    /**
     * The single marker currently added by setMarker, or null when there is none.
     */
    public x marker;

    public RecorderGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor nothing is set up and onDraw returns early, so series and
        // seriesCollection stay null there.
        if (!isInEditMode()) {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            // applyDimension turns sp into pixels and the int cast truncates: 14sp at a scaled
            // density of 2.0 gives 28.
            titleFont = new m.a.c.d.c("Arial", 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics));
            labelFont = new m.a.c.d.c("Arial", 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, metrics));
            strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2f, metrics);
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6f, metrics);

            series = new m.a.b.j.i_2("");
            seriesCollection = new j_2();
            // Add the series to the collection and register the collection as its listener
            g_2 addedSeries = series;
            if (addedSeries == null) {
                throw new IllegalArgumentException("Null 'series' argument.");
            }
            // The link goes both ways: the collection's q list holds the series and the series' q
            // list holds the collection, before A() is called on the collection.
            seriesCollection.q.add(addedSeries);
            addedSeries.q.add(seriesCollection);
            seriesCollection.A();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on every size change, spanning the whole view from 0,0 to w,h.
        plotBounds = new i_2(0.0, 0.0, w, h);
    }


    private a getChart() {
        if (chart == null) {
            String title = getContext().getString(R.string.graph_x_title);
            // The y-axis title is the speed unit from RadarDatabase at build time.
            String ylabel = RadarDatabase.getInstance().speedUnit;
            s renderer = s.r;
            m.a.a.d_2 theme = m.a.a.c.a;

            k_2 xAxis = new k_2(title);
            if (xAxis.Y) {
                xAxis.Y = false;
                if (xAxis.O) {
                    xAxis.m();
                }
                xAxis.f(new m.a.a.q.a(xAxis));
            }
            k_2 yAxis = new k_2(ylabel);
            h_2 labelMargins = new h_2(true, false);
            y plot = new y(null, xAxis, yAxis, labelMargins);
            plot.t0(renderer);
            a chart = new a("", a.z, plot, false);
            theme.a(chart);

            // onDraw strokes a frame only when chart.i is true and chart.r is set, so clearing it
            // here leaves that frame out.
            chart.i = false;
            chart.c();
            chart.n(transparentColor);
            chart.s.o(whiteColor);
            chart.s.n(labelFont);

            // Plot colours, each change followed by a plot refresh
            plot.T(transparentColor);
            plot.x0 = transparentColor;
            plot.P();
            plot.w0 = transparentColor;
            plot.P();
            plot.R = whiteColor;
            plot.P();
            plot.V = whiteColor;
            plot.P();

            // The gradient runs vertically from 0 to 200sp in pixels, for example 600px at density
            // 3. CLAMP repeats the end colour below that height on a taller view.
            final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 200, getResources().getDisplayMetrics());
            Paint fillPaint = new Paint();
            Paint linePaint = new Paint();
            LinearGradient gradient = new LinearGradient(0, 0, 0, height, 0xEEFF0000, 0x1000FF00, Shader.TileMode.CLAMP);
            fillPaint.setShader(gradient);
            // Fill and line share one shader, so both follow the same vertical colour ramp.
            linePaint.setShader(gradient);
            e_2 renderer1 = new e_2(fillPaint, linePaint, true);
            renderer1.M.b(0, Boolean.TRUE);
            renderer1.f();
            renderer1.N = true;
            renderer1.f();
            // Uses the static strokeWidth set by the constructor, 2sp in pixels.
            renderer1.x.b(0, Float.valueOf(strokeWidth));
            renderer1.f();
            renderer1.r_2.b(0, new SolidColor(Color.WHITE));
            renderer1.f();
            plot.u0(renderer1);

            t domainAxis = plot.e0();
            if (domainAxis.u) {
                domainAxis.u = false;
                domainAxis.d();
            }
            domainAxis.j(whiteColor);
            domainAxis.t = whiteColor;
            domainAxis.d();
            domainAxis.l(whiteColor);
            domainAxis.S = 0.0;
            if (domainAxis.O) {
                domainAxis.m();
            }
            domainAxis.f(new m.a.a.q.a(domainAxis));
            domainAxis.R = 0.0;
            if (domainAxis.O) {
                domainAxis.m();
            }
            domainAxis.f(new m.a.a.q.a(domainAxis));
            domainAxis.i(titleFont);
            domainAxis.k(titleFont);

            t rangeAxis = plot.k0();
            rangeAxis.j(whiteColor);
            rangeAxis.l(whiteColor);
            rangeAxis.t = whiteColor;
            rangeAxis.d();
            // Starting range is 0 to the speed limit plus 10, for example 0 to 130 for a limit of
            // 120. setItems widens it later.
            double maxSpeed = Settings2.getInstance().getSpeedLimit() + 10;
            rangeAxis.s(new m.a.b.e_2(0.0, maxSpeed), true, true);
            rangeAxis.i(titleFont);
            rangeAxis.k(titleFont);

            // Tick units follow a 1, 2, 5 pattern from 1 to 10 to the tenth power. Values from
            // 1000 up use grouping, so 12000 shows as 12,000, and smaller ones use plain "0".
            // Units beyond the int range need the long literals.
            m.a.a.n.s formats = new m.a.a.n.s();
            DecimalFormat numberFormat = new DecimalFormat("0");
            DecimalFormat bigFormat = new DecimalFormat("#,##0");
            formats.a(new m_2(1, numberFormat, 2));
            formats.a(new m_2(2, numberFormat, 2));
            formats.a(new m_2(5, numberFormat, 5));
            formats.a(new m_2(10, numberFormat, 2));
            formats.a(new m_2(20, numberFormat, 2));
            formats.a(new m_2(50, numberFormat, 5));
            formats.a(new m_2(100, numberFormat, 2));
            formats.a(new m_2(200, numberFormat, 2));
            formats.a(new m_2(500, numberFormat, 5));
            formats.a(new m_2(1000, bigFormat, 2));
            formats.a(new m_2(2000, bigFormat, 2));
            formats.a(new m_2(5000, bigFormat, 5));
            formats.a(new m_2(10000, bigFormat, 2));
            formats.a(new m_2(20000, bigFormat, 2));
            formats.a(new m_2(50000, bigFormat, 5));
            formats.a(new m_2(100000, bigFormat, 2));
            formats.a(new m_2(200000, bigFormat, 2));
            formats.a(new m_2(500000, bigFormat, 5));
            formats.a(new m_2(1000000, bigFormat, 2));
            formats.a(new m_2(2000000, bigFormat, 2));
            formats.a(new m_2(5000000, bigFormat, 5));
            formats.a(new m_2(10000000, bigFormat, 2));
            formats.a(new m_2(20000000, bigFormat, 2));
            formats.a(new m_2(50000000, bigFormat, 5));
            formats.a(new m_2(100000000, bigFormat, 2));
            formats.a(new m_2(200000000, bigFormat, 2));
            formats.a(new m_2(500000000, bigFormat, 5));
            formats.a(new m_2(1000000000, bigFormat, 2));
            formats.a(new m_2(2000000000, bigFormat, 2));
            formats.a(new m_2(5000000000L, bigFormat, 5));
            formats.a(new m_2(10000000000L, bigFormat, 2));
            rangeAxis.U = formats;
            rangeAxis.f(new m.a.a.q.a(rangeAxis));

            this.chart = chart;
        }
        return chart;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Matches the constructor, which skips setup in edit mode.
        if (isInEditMode()) {
            return;
        }

        a chart = getChart();
        i_2 area = plotBounds;
        chart.j(new m.a.a.q.e_2(chart, chart, 1, 0));

        // The clip is saved and restored so it does not limit later drawing on the same canvas.
        canvas.save();
        canvas.clipRect(area.a.left, area.a.top, area.a.right, area.a.bottom);
        // The background fill is painted only when chart.v is set.
        if (chart.v != null) {
            area.e(canvas, Helpers.createPaint(1, chart.v));
        }
        if (chart.i && chart.r != null) {
            i_2 frame = new i_2(area.a.left, area.a.top, area.i() - 1.0, area.h() - 1.0);
            frame.a(canvas, Helpers.createStrokePaint(chart.r, chart.q, null));
        }

        // A new i_2 receives area through k(). It is passed to the legend, then to each subtitle
        // whose t flag is set, and finally to chart.u's L call, in that order.
        i_2 before = new i_2(0, 0, 0, 0);
        before.k(area);
        m.a.a.v.d_2 legend = chart.s;
        if (legend != null && chart.b(legend, canvas, before, false) != null) {
            throw null;
        }
        for (m.a.a.v.e_2 sub : (List<m.a.a.v.e_2>) chart.t) {
            if (sub.t && chart.b(sub, canvas, before, false) != null) {
                throw null;
            }
        }

        chart.u.L(canvas, before, null, null, null);

        canvas.restore();

        chart.j(new m.a.a.q.e_2(chart, chart, 2, 100));
    }

    /**
     * x values are positions 0, 1, 2… in list order, and y values are speeds converted by
     * RadarDatabase. max starts at the speed limit, so the axis top is never below limit plus 10.
     */
    public void setItems(ArrayList<RecordPoint> items) {
        RadarDatabase database = RadarDatabase.getInstance();
        int pos = 0;

        double max = Settings2.getInstance().getSpeedLimit();
        m.a.b.j.i_2 series = this.series;
        // Clear previous points and reset the cached bounds
        if (series.s.size() > 0) {
            series.s.clear();
            series.w = Double.NaN;
            series.x = Double.NaN;
            series.y = Double.NaN;
            series.z = Double.NaN;
            series.a();
        }

        // A null list leaves the series empty, but the axis, dataset and redraw steps below still
        // run.
        if (items != null) {
            for (RecordPoint point : items) {
                double value = database.convertSpeed(point.speed);
                Double xValue = new Double(pos++);
                Double yValue = new Double(value);
                m.a.b.j.e_2 item = new m.a.b.j.e_2(xValue, yValue);
                boolean autoSort = series.u;
                // A negative binarySearch result gives the insertion point as -index - 1, so -3
                // inserts at index 2, keeping x in order.
                if (autoSort) {
                    // Insert keeping the items sorted by x
                    int index = Collections.binarySearch(series.s, item);
                    if (index < 0) {
                        series.s.add(-index - 1, item);
                    } else {
                        if (!series.v) {
                            throw new m.a.b.i.k_2("X-value already exists.");
                        }
                        int size = series.s.size();
                        // Steps past every item equal to the new one so it lands after them,
                        // keeping duplicates in insertion order. Once past the end, it is
                        // appended.
                        for (; index < size && item.compareTo(series.s.get(index)) == 0; index++) {}
                        if (index < series.s.size()) {
                            series.s.add(index, item);
                        } else {
                            series.s.add(item);
                        }
                    }
                } else {
                    if (!series.v) {
                        int existing;
                        if (!autoSort) {
                            existing = 0;
                            // Linear scan comparing each item's i field with xValue using equals.
                            // A match is reported as its index, and no match as -1.
                            while (true) {
                                if (existing >= series.s.size()) {
                                    existing = -1;
                                    break;
                                }
                                if (((m.a.b.j.e_2) series.s.get(existing)).i.equals(xValue)) {
                                    break;
                                }
                                existing++;
                            }
                        } else {
                            existing = Collections.binarySearch(series.s, new m.a.b.j.e_2(xValue, null));
                        }
                        if (existing >= 0) {
                            throw new m.a.b.i.k_2("X-value already exists.");
                        }
                    }
                    series.s.add(item);
                }
                series.g(item);
                // Drop the oldest item when over the item limit and update the bounds
                if (series.d() > series.t) {
                    m.a.b.j.e_2 removed = (m.a.b.j.e_2) series.s.remove(0);
                    double removedX = removed.h();
                    boolean xBoundRemoved = !Double.isNaN(removedX) && (removedX <= series.w || removedX >= series.x);
                    double removedY;
                    boolean yBoundRemoved = removed.q != null && !Double.isNaN(removedY = removed.k())
                            && (removedY <= series.y || removedY >= series.z);
                    if (yBoundRemoved) {
                        series.b();
                    } else if (xBoundRemoved) {
                        if (series.u) {
                            series.w = ((m.a.b.j.e_2) series.s.get(0)).i.doubleValue();
                            int last = series.d() - 1;
                            series.x = ((m.a.b.j.e_2) series.s.get(last)).i.doubleValue();
                        } else {
                            series.b();
                        }
                    }
                }
                series.a();
                // Tracks the highest converted speed, so a peak of 132 with a limit of 100 sets
                // the axis to 0–142.
                if (value > max) {
                    max = value;
                }
            }
        }

        t rangeAxis = ((y) getChart().u).k0();
        rangeAxis.s(new m.a.b.e_2(0.0, max + 10.0), true, true);

        y plot = (y) getChart().u;

        // Attach the series collection as the plot's first dataset
        m.a.b.i.a dataset = seriesCollection;
        // Any dataset already at index 0 gets t(plot) before being replaced. The new one gets the
        // plot added to its i list. Each call passes the same seriesCollection again.
        m.a.b.i.b previous = plot.d0(0);
        if (previous != null) {
            previous.t(plot);
        }
        plot.J.b(0, dataset);
        if (dataset != null) {
            dataset.i.add(plot);
        }
        new m.a.b.i.c(plot, dataset);
        plot.Y();
        plot.Z();
        plot.Q(new m.a.a.q.g_2(plot));

        // Schedules onDraw so the refilled series is painted.
        invalidate();
    }

    /**
     * Any existing marker is removed from the list under key 0, with P() called if the removal
     * succeeded. A nonzero value then adds a new marker there, creating the list if absent, and
     * P() is called again. Passing 0 only clears, so setMarker(50) followed by setMarker(0) leaves
     * no marker.
     */
    public void setMarker(double value) {
        y plot = (y) getChart().u;
        if (marker != null) {
            x m = marker;
            if (m == null) {
                throw new IllegalArgumentException("Null 'marker' argument.");
            }

            ArrayList markers = (ArrayList) plot.t0.get(new Integer(0));
            if (markers != null) {
                if (markers.remove(m)) {
                    plot.P();
                }
            }
            marker = null;
        }

        if (value != 0) {
            x value1 = new x(value, 0xFF0000, strokeWidth);
            marker = value1;
            Collection markers = (Collection) plot.t0.get(new Integer(0));
            if (markers == null) {
                markers = new ArrayList<>();
                plot.t0.put(new Integer(0), markers);
            }
            markers.add(value1);
            // The plot is added to the marker's A list as well as the marker to the plot's list.
            value1.A.add(plot);
            plot.P();
        }
    }

}
