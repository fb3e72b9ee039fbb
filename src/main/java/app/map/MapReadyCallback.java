package app.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.bridemex.radarbot.map.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map on its MapView once it is ready, then runs the callbacks that waited for it
 * (MapView.whenMapReady), in order.
 */
public final class MapReadyCallback implements OnMapReadyCallback {
    public final MapView mapView;

    public MapReadyCallback(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        List<OnMapReadyCallback> callbacks;
        synchronized (mapView.pendingCallbacks) {
            mapView.googleMap = googleMap;
            callbacks = new ArrayList<>(mapView.pendingCallbacks);
            mapView.pendingCallbacks.clear();
        }
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(googleMap);
        }
    }
}
