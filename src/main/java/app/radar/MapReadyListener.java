package app.radar;

import android.location.Location;
import android.os.RemoteException;

import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radarbot.RadarApp;

import app.map.layer.MarkerLayer;

import java.util.Objects;

/**
 * Runs when the map is ready. It stores the map on the fragment, sets the UI options, restores the
 * camera and location state, and then attaches listeners.
 */
public final class MapReadyListener implements f.f.b.d.k.e_2 {
    public final RadarMapFragment fragment;

    public MapReadyListener(RadarMapFragment radarMapFragment) {
        this.fragment = radarMapFragment;
    }

    @Override
    public final void a(f.f.b.d.k.b map) {
        RadarMapFragment radarMapFragment = this.fragment;
        radarMapFragment.googleMap = map;
        // The marker layer needs the map, so it is created only here; the move and tap listeners
        // below are added to it.
        radarMapFragment.markerCollection = new MarkerLayer(radarMapFragment.getContext(), map);
        Settings2 settings = Settings2.getInstance();
        if (RadarApp.hasLocationPermission()) {
            radarMapFragment.googleMap.f(false);
        }
        f.f.b.d.k.i_2 uiSettings = radarMapFragment.googleMap.e();
        Objects.requireNonNull(uiSettings);
        // Each uiSettings call can throw RemoteException. Each one is rethrown wrapped, so one
        // failure stops all later setup, including the listener wiring.
        try {
            uiSettings.a.U0(false);
            try {
                uiSettings.a.F3(false);
                try {
                    uiSettings.a.X0(false);
                    try {
                        uiSettings.a.N2(false);
                        try {
                            uiSettings.a.n2(true);
                            try {
                                uiSettings.a.Y0(true);
                                radarMapFragment.googleMap.f(false);
                                radarMapFragment.setTrafficEnabled(settings.showTrafficIncidents);
                                radarMapFragment.moveCamera(radarMapFragment.createCameraUpdate(), false);
                                GPSTracker gPSTracker = GPSTracker.instance;
                                // needsRefresh is true only when the tracker already has a
                                // location. With no tracker, lastLocation and needsRefresh keep
                                // their previous values.
                                boolean z = true;
                                if (gPSTracker != null) {
                                    Location location = gPSTracker.lastLocation;
                                    radarMapFragment.lastLocation = location;
                                    if (location == null) {
                                        z = false;
                                    }
                                    radarMapFragment.needsRefresh = z;
                                }
                                radarMapFragment.googleMap.g(new MapCallback(radarMapFragment));
                                radarMapFragment.markerCollection.moveListeners.add(new CameraMoveListener(radarMapFragment));
                                radarMapFragment.markerCollection.tapListeners.add(new MarkerTapListener(radarMapFragment));
                                radarMapFragment.googleMap.h(radarMapFragment.mapIdleListener);
                                // Runs last, after the map and marker layer are in place.
                                radarMapFragment.clearPendingRadar();
                            } catch (RemoteException ex) {
                                throw new f.f.b.d.k.k.e_2(ex);
                            }
                        } catch (RemoteException ex) {
                            throw new f.f.b.d.k.k.e_2(ex);
                        }
                    } catch (RemoteException ex) {
                        throw new f.f.b.d.k.k.e_2(ex);
                    }
                } catch (RemoteException ex) {
                    throw new f.f.b.d.k.k.e_2(ex);
                }
            } catch (RemoteException ex) {
                throw new f.f.b.d.k.k.e_2(ex);
            }
        } catch (RemoteException ex) {
            throw new f.f.b.d.k.k.e_2(ex);
        }
    }
}
