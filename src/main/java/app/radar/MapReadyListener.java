/*
 * Completes a RadarMapFragment's setup once its GoogleMap is ready. It stores the map and a new
 * MarkerLayer on the fragment, hides the built-in location dot and map controls while keeping zoom
 * and scroll gestures, and applies the traffic setting and the starting camera. It then copies the
 * tracker's last location. Listeners are wired only after that, and clearPendingRadar runs last,
 * when the map and its marker layer are in place.
 */
package app.radar;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radarbot.RadarApp;

import app.map.layer.MarkerLayer;

import java.util.Objects;

public final class MapReadyListener implements OnMapReadyCallback {
    public final RadarMapFragment fragment;

    public MapReadyListener(RadarMapFragment radarMapFragment) {
        this.fragment = radarMapFragment;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        RadarMapFragment radarMapFragment = this.fragment;
        radarMapFragment.googleMap = map;
        radarMapFragment.markerCollection = new MarkerLayer(radarMapFragment.getContext(), map);
        Settings2 settings = Settings2.getInstance();
        if (RadarApp.hasLocationPermission()) {
            radarMapFragment.googleMap.setMyLocationEnabled(false);
        }
        UiSettings uiSettings = radarMapFragment.googleMap.getUiSettings();
        // Fails fast with a NullPointerException if the map returns no UI settings.
        Objects.requireNonNull(uiSettings);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
                                radarMapFragment.googleMap.setMyLocationEnabled(false);
                                radarMapFragment.setTrafficEnabled(settings.showTrafficIncidents);
                                radarMapFragment.moveCamera(radarMapFragment.createCameraUpdate(), false);
                                GPSTracker gPSTracker = GPSTracker.instance;
                                // needsRefresh becomes true only when the tracker has a last
                                // location; with no tracker instance, lastLocation and
                                // needsRefresh keep their previous values.
                                boolean z = true;
                                if (gPSTracker != null) {
                                    Location location = gPSTracker.lastLocation;
                                    radarMapFragment.lastLocation = location;
                                    if (location == null) {
                                        z = false;
                                    }
                                    radarMapFragment.needsRefresh = z;
                                }
                                // Raw map camera moves go to StartupCallback, while
                                // CameraMoveListener and MarkerTapListener hang off the
                                // MarkerLayer's own listener lists.
                                radarMapFragment.googleMap.setOnCameraMoveListener(new StartupCallback(radarMapFragment));
                                radarMapFragment.markerCollection.moveListeners.add(new CameraMoveListener(radarMapFragment));
                                radarMapFragment.markerCollection.tapListeners.add(new MarkerTapListener(radarMapFragment));
                                // Marker clicks from the map are routed to the fragment's
                                // mapIdleListener.
                                radarMapFragment.googleMap.setOnMarkerClickListener(radarMapFragment.mapIdleListener);
                                radarMapFragment.clearPendingRadar();
    }
}
