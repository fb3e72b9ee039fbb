package app.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set of markers on one map. The layer takes the map's camera, marker and tap events and hands
 * each to every listener in its lists. Markers placed directly (not clustered) are in
 * googleMarkers; every marker's tag is its MapItem.
 */
public abstract class MapLayer implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMapClickListener {
    public final Context context;
    public final GoogleMap map;
    public final Map<MapItem<?>, Marker> googleMarkers = new ConcurrentHashMap<>();

    public final List<GoogleMap.OnCameraIdleListener> cameraIdleListeners = new CopyOnWriteArrayList<>();
    public final List<GoogleMap.OnMarkerClickListener> markerClickListeners = new CopyOnWriteArrayList<>();
    public final List<GoogleMap.OnInfoWindowClickListener> infoWindowClickListeners = new CopyOnWriteArrayList<>();
    public final List<GoogleMap.OnCameraMoveStartedListener> moveListeners = new CopyOnWriteArrayList<>();
    public final List<GoogleMap.OnMapClickListener> tapListeners = new CopyOnWriteArrayList<>();

    public MapLayer(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
        map.setOnCameraIdleListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        map.setOnCameraMoveStartedListener(this);
        map.setOnMapClickListener(this);
    }

    public abstract void addMarker(MapItem<?> item);

    /** The item a marker shows, or null for a marker of no layer (such as the user's position). */
    public static MapItem<?> fromMarker(Marker marker) {
        Object tag = marker != null ? marker.getTag() : null;
        return tag instanceof MapItem ? (MapItem<?>) tag : null;
    }

    @Override
    public void onCameraIdle() {
        for (GoogleMap.OnCameraIdleListener listener : cameraIdleListeners) listener.onCameraIdle();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        for (GoogleMap.OnMarkerClickListener listener : markerClickListeners) {
            if (listener.onMarkerClick(marker)) return true;
        }
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        for (GoogleMap.OnInfoWindowClickListener listener : infoWindowClickListeners) listener.onInfoWindowClick(marker);
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        for (GoogleMap.OnCameraMoveStartedListener listener : moveListeners) listener.onCameraMoveStarted(reason);
    }

    @Override
    public void onMapClick(LatLng point) {
        for (GoogleMap.OnMapClickListener listener : tapListeners) listener.onMapClick(point);
    }
}
