/*
 * A plain view whose background is tinted through SkinTinter on the tint_layer id, with the color
 * taken from styleable index 0 or from setBackgroundTint.
 */
package com.bridemex.radarbot.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.bridemex.radars_uk_free.R;

import app.radar.StyleableAttrs;
import app.skin.SkinTinter;

public class TintedBackgroundView extends View {

    public int backgroundTint = 0xffffffff;

    public TintedBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.TINTED_BACKGROUND_VIEW);
            if (a != null) {
                // Without the attribute no tint is applied at construction, though the field
                // already holds opaque white.
                if (a.hasValue(0)) {
                    setBackgroundTint(a.getColor(0, 0xffffffff));
                }
                a.recycle();
            }
        }
    }

    public void setBackgroundTint(int color) {
        backgroundTint = color;
        SkinTinter.tintView(TintedBackgroundView.this, color, R.id.tint_layer);
    }
}
