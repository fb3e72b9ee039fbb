// Stand-in for AFreeChart's org.afree.chart.title.TextTitle (obfuscated m.a.a.v.d_2);
// AFreeChart 0.0.4 is not served.
package m.a.a.v;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.color.ShadedColor;
import app.color.SolidColor;
import app.text.util.Helpers;
import m.a.c.d.c;

/**
 * Draws the text centred at the area's top, returning the font spacing as height; null or empty
 * text returns zero.
 */
public class d_2 extends e_2 {
    public final String text;
    public ShadedColor paint = new SolidColor(Color.BLACK);
    public c font;

    public d_2(String text, c font) {
        this.text = text;
        this.font = font;
    }

    /** setPaintType */
    public void o(ShadedColor paint) {
        this.paint = paint;
    }

    /** setFont */
    public void n(c font) {
        this.font = font;
    }

    @Override
    public float draw(Canvas canvas, RectF area) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        Paint textPaint = Helpers.createPaint(Paint.ANTI_ALIAS_FLAG, paint);
        font.applyTo(textPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float height = textPaint.getFontSpacing();
        canvas.drawText(text, area.centerX(), area.top - textPaint.ascent(), textPaint);
        return height;
    }
}
