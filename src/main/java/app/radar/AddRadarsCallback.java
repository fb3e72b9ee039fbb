package app.radar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import app.alert.RadarAlert;
import app.alert.RadarDatabase;
import app.map.MapItem;
import app.map.layer.MarkerLayer;

/**
 * Rebuilds the map's markers once the map is ready: the active radars and alerts of the database,
 * then the road cameras, and finally shows the popup of a radar that waited for its marker.
 */
public final class AddRadarsCallback implements OnMapReadyCallback {
    public final RadarMapFragment fragment;

    public AddRadarsCallback(RadarMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        RadarMapFragment fragment = this.fragment;
        MarkerLayer layer = (MarkerLayer) fragment.markerCollection;
        if (layer == null) {
            return;
        }
        for (MapItem<?> item : layer.googleMarkers.keySet()) {
            layer.removeMarker(item);
        }
        for (MapItem<?> item : layer.markers.keySet()) {
            layer.removeMarker(item);
        }
        for (RadarAlert radar : RadarDatabase.getInstance().activeRadars) {
            layer.addMarker(new MapItem<>(radar));
        }
        fragment.loadCameraMarkers();
        fragment.needsAlertRefresh = false;
        fragment.needsCameraRefresh = false;
        fragment.needsCountryRefresh = false;
        layer.clusterManager.cluster();
        fragment.clearPendingRadar();
    }
}
