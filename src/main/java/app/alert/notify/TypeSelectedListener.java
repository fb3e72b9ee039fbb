/*
 * Copies the radar type picked in the spinner into the fragment's edited radar, keeping only its
 * id, and redraws the preview.
 */
package app.alert.notify;

import android.view.View;
import android.widget.AdapterView;

import app.alert.RadarType;

/**
 * A radar type picked: the edited radar takes it and the preview follows.
 */
public final class TypeSelectedListener implements AdapterView.OnItemSelectedListener {
    public final EditRadarFragment fragment;

    public TypeSelectedListener(EditRadarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // This spinner's items are RadarType objects; the cast fails on any other item.
        RadarType type = (RadarType) parent.getItemAtPosition(position);
        fragment.modifiedRadar.type = type.id;
        fragment.updatePreview(fragment.modifiedRadar);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
