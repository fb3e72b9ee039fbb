package app.radar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/** After the popup layout changed with the orientation, puts the camera back on the location. */
public final class OrientationMapCallback implements OnMapReadyCallback {
    public final RadarMapFragment fragment;

    public OrientationMapCallback(RadarMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (!fragment.centerOnLocation && fragment.lastLocation != null) {
            fragment.moveCamera(fragment.createCameraUpdate(), false);
        }
    }
}
