// Stand-in for AFreeChart's org.afree.chart.AFreeChart (obfuscated m.a.a.a), the chart that
// RecorderGraphView draws on its Canvas; AFreeChart 0.0.4 is not served. A title, subtitles and
// one XY plot; RecorderGraphView draws the background, the border and the plot through these
// members itself.
package m.a.a;

import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import app.color.ShadedColor;
import app.color.SolidColor;
import app.color.shape.i_2;
import m.a.a.s.y;
import m.a.c.d.c;

public class a {
    /** DEFAULT_TITLE_FONT */
    public static final c z = new c("SansSerif", 1, 18);

    /** borderVisible */
    public boolean i = true;
    /** The title (TextTitle). */
    public m.a.a.v.d_2 s;
    /** The subtitles (Title). */
    public final List t = new ArrayList();
    /** The plot. */
    public final y u;
    /** Background paint; null draws no background. */
    public ShadedColor v = new SolidColor(Color.WHITE);
    /** Border paint and width. */
    public ShadedColor r = new SolidColor(Color.BLACK);
    public float q = 1f;

    public a(String title, c titleFont, y plot, boolean createLegend) {
        this.u = plot;
        if (title != null) {
            s = new m.a.a.v.d_2(title, titleFont);
        }
        // No legend: a stand-in legend would have nothing to say for the single series
    }

    /** fireChartChanged: nothing listens; the view redraws itself. */
    public void c() {
    }

    /** setBackgroundPaintType */
    public void n(ShadedColor paint) {
        v = paint;
        c();
    }

    /**
     * drawTitle: draws the title at the top of area and takes its height off area.
     * @return the entities drawn: none are collected here, so null
     */
    public Object b(m.a.a.v.e_2 title, Canvas canvas, i_2 area, boolean entities) {
        float height = title.draw(canvas, area.a);
        area.a.top = Math.min(area.a.bottom, area.a.top + height);
        return null;
    }

    /** notifyListeners (drawing progress): nothing listens. */
    public void j(m.a.a.q.e_2 event) {
    }
}
