package app.radar;

import android.view.View;

/** A tap beside the marker popup closes it. */
public final class PopupBackgroundClickListener implements View.OnClickListener {
    public final RadarMapFragment fragment;

    public PopupBackgroundClickListener(RadarMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.hidePopup();
    }
}
