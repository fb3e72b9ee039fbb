package app.radar;

import android.view.View;

/** Takes the taps on the popup itself, so they neither close it nor reach the map below. */
public final class PopupContainerClickListener implements View.OnClickListener {
    public final RadarMapFragment fragment;

    public PopupContainerClickListener(RadarMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
    }
}
