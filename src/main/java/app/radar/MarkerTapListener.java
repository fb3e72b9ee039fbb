package app.radar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/** A tap on the map away from the markers closes the marker popup. */
public final class MarkerTapListener implements GoogleMap.OnMapClickListener {
    public final RadarMapFragment fragment;

    public MarkerTapListener(RadarMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapClick(LatLng point) {
        if (fragment.currentPopup != null) {
            fragment.hidePopup();
        }
    }
}
