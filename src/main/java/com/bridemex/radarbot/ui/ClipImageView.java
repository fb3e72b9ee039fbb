/*
 * An image view that shows only part of its image. The normal image drawing is rendered once into
 * an offscreen bitmap and wrapped in a clamped BitmapShader, and a band or pie slice is then
 * painted with that shader. clipMode, clipStart and clipSize pick the shape and its extent as
 * fractions; the Keep-annotated setters stay findable by name for property animation. The cache is
 * dropped when the drawable or layout changes or the view detaches, and it is rebuilt on the next
 * draw.
 */
package com.bridemex.radarbot.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import app.radar.StyleableAttrs;

public class ClipImageView extends AppCompatImageView {

    public RectF clipRect = new RectF();
    public Paint clipPaint;
    public BitmapShader clipShader;
    public Bitmap clipBitmap;
    public Drawable lastDrawable;

    public int clipMode;
    public float clipStart;
    public float clipSize;

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.clipImageView);
            // Attribute index 0 is the mode, 2 the start and 1 the size; without attributes all
            // three stay 0.
            clipMode = ta.getInt(0, 0);
            clipStart = ta.getFloat(2, 0);
            clipSize = ta.getFloat(1, 1);
            ta.recycle();
        }
    }

    public void releaseResources() {
        if (clipPaint != null) {
            clipPaint.setShader(null);
            clipPaint = null;
        }

        if (clipShader != null)
            clipShader = null;

        if (clipBitmap != null) {
            // Recycling frees the pixel memory now rather than at garbage collection; onDraw makes
            // a fresh bitmap when needed.
            clipBitmap.recycle();
            clipBitmap= null;
        }

        invalidate();
    }

    public int getClipMode() {
        return clipMode;
    }

    public float getClipSize() {
        return clipSize;
    }

    public float getClipStart() {
        return clipStart;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResources();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0)
            return;

        // A reference comparison catches a newly set drawable, so the cached rendering is rebuilt
        // from it.
        if (lastDrawable != getDrawable()) {
            releaseResources();
            lastDrawable = getDrawable();
        }

        // The image is rendered once into a bitmap and drawn through a shader
        if (clipShader == null) {
            clipBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // super.onDraw draws the image into the bitmap instead of onto the screen, so the real
            // canvas receives only the clipped shape drawn below.
            super.onDraw(new Canvas(clipBitmap));
            clipShader = new BitmapShader(clipBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clipPaint.setShader(clipShader);
        }

        if (clipSize == 0)
            return;

        clipRect.right = width;
        clipRect.bottom = height;

        // Mode 0 clips a horizontal band, mode 2 a pie slice
        float beam;
        switch (clipMode) {
            case 0:
                beam = width * clipStart;
                // With width 200, start 0.25 and size 0.5, the band runs from x 50 to x 150 over
                // the full height.
                canvas.drawRect(beam, 0, beam + (width * clipSize), height, clipPaint);
                break;

            case 2:
                // Fractions of a full turn: start 0.25 and size 0.5 give a wedge from 90 degrees
                // sweeping 180, closed through the center.
                canvas.drawArc(clipRect, clipStart * 360, clipSize * 360  , true, clipPaint);
                break;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed)
            releaseResources();
    }

    public void setClipMode(int clipMode) {
        this.clipMode = clipMode;
        invalidate();
    }

    @Keep
    public void setClipSize(float clipSize) {
        this.clipSize = clipSize;
        invalidate();
    }

    @Keep
    public void setClipStart(float clipStart) {
        this.clipStart = clipStart;
        invalidate();
    }
}
