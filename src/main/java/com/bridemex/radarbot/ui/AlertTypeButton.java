/*
 * A selectable button for one alert type, built from an inflated layout. The type picks a
 * background tint from a shared color array and an icon, and the selected flag shows or hides a
 * check mark. Both values can come from XML attributes at construction or be set later.
 */
package com.bridemex.radarbot.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bridemex.radars_uk_free.R;

import app.support.ResourceUtils;
import app.radar.AppUtils;
import app.radar.StyleableAttrs;

public class AlertTypeButton extends FrameLayout {

    public int alertType = 0;
    public boolean selected = false;
    public TintedBackgroundView iconFrame;
    public AppCompatImageView iconImage;
    public View checkView;

    public AlertTypeButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this view as root attaches the layout's views under the frame, so the
        // findViewById lookups below can reach them.
        LayoutInflater.from(context).inflate(R.layout.alert_type_button, this);

        iconFrame = findViewById(R.id.icon_frame);
        iconImage = findViewById(R.id.icon_image);
        checkView = findViewById(R.id.check);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.alertTypeButton);
            if (ta != null) {
                // Attribute index 0 holds the alert type and index 1 the selected flag; a missing
                // attribute falls back to type 0 and unselected.
                setAlertType(ta.getInt(0, 0));
                setSelected(ta.getBoolean(1, false));
                ta.recycle();
            }
        }
    }


    public int getAlertType() {
        return alertType;
    }


    @Override
    public boolean isSelected() {
        return selected;
    }


    public void setAlertType(int alertType) {
        this.alertType = alertType;

        // Alert colors are loaded once and cached
        Context context = getContext();
        if (AppUtils.alertColors == null)
            AppUtils.alertColors = ResourceUtils.getColorArray(context, R.array.alert_colors);
        // The alert type is used directly as the index into the color array, so it must lie within
        // the array's bounds.
        iconFrame.setBackgroundTint(AppUtils.alertColors[alertType]);

        int iconId = AppUtils.getAlertIcon(getContext(), alertType);
        // An icon id of 0 means there is no icon for this type, so any previous image is cleared.
        if (iconId != 0)
            iconImage.setImageResource(iconId);
        else
            iconImage.setImageDrawable(null);
    }


    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        this.checkView.setVisibility(selected ? VISIBLE : GONE);
    }
}
