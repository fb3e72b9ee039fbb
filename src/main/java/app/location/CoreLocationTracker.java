/*
 * Receives GPS fixes from the platform location service on the main thread and hands each fix, and
 * each provider on/off change, to the base tracker's updateLocation and onAvailabilityChanged. The
 * running flag makes start and stop idempotent: a second start does not register the listener
 * twice, and stop before start does nothing.
 */
package app.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Location tracker on the platform LocationManager ("core" as opposed to fused): GPS provider
 * updates every intervalMs / minDistance.
 */
public class CoreLocationTracker extends LocationTracker {

    public final LocationManager locationManager;
    public boolean running;

    public CoreLocationTracker(Context context) {
        super(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start() {
        if (running) return;
        try {
            // If registration throws (for example a SecurityException when location permission is
            // missing), running stays false and onInitialized reports the error, so a later start
            // can try again.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalMs, minDistance, platformListener, Looper.getMainLooper());
            running = true;
            onInitialized(true, null);
        } catch (Exception e) {
            onInitialized(false, e);
        }
    }

    @Override
    public void stop() {
        if (!running) return;
        running = false;
        locationManager.removeUpdates(platformListener);
    }

    /**
     * The same listener instance is passed to requestLocationUpdates and removeUpdates, which is
     * what lets stop unregister it.
     */
    public final android.location.LocationListener platformListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            onAvailabilityChanged(true);
        }

        @Override
        public void onProviderDisabled(String provider) {
            onAvailabilityChanged(false);
        }
    };
}
