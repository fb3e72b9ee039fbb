package app.radar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Brings the map up to date with the fragment's last location: the user's marker, the markers when
 * they are dirty, the camera (unless the user has moved the map away) and the arrow.
 */
public final class RefreshCallback implements OnMapReadyCallback {
    public final RadarMapFragment fragment;
    public final boolean needsLayout;

    public RefreshCallback(RadarMapFragment fragment, boolean needsLayout) {
        this.fragment = fragment;
        this.needsLayout = needsLayout;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        RadarMapFragment fragment = this.fragment;
        if (fragment.markerCollection == null) {
            return;
        }
        fragment.updateLocationMarker(fragment.lastLocation);
        if (needsLayout || fragment.needsRefresh) {
            fragment.addRadarsToMap2();
        }
        if (!fragment.centerOnLocation && fragment.lastLocation != null) {
            fragment.moveCamera(fragment.createCameraUpdate(), true);
        }
        fragment.updateArrow();
    }
}
