/*
 * Copies the speed picked in the spinner into the fragment's edited radar and redraws the preview
 * from it.
 */
package app.alert.notify;

import android.view.View;
import android.widget.AdapterView;

/**
 * A speed limit picked: the edited radar takes it and the preview follows.
 */
public final class SpeedSelectedListener implements AdapterView.OnItemSelectedListener {
    public final EditRadarFragment fragment;

    public SpeedSelectedListener(EditRadarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are Integer speeds; any other item type would throw
        // ClassCastException here.
        fragment.modifiedRadar.speed = (Integer) parent.getItemAtPosition(position);
        fragment.updatePreview(fragment.modifiedRadar);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
