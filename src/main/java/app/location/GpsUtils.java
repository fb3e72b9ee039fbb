/*
 * Receives location from the Play services fused provider instead of the platform GPS provider,
 * feeding the same base-tracker hooks as the core tracker. start builds one LocationRequest from
 * the base tracker's intervalMs, getTimeoutMs(), minDistance and priority, and registers the
 * shared callback on the main looper. Every delivered location goes to updateLocation, and
 * availability changes go to onAvailabilityChanged. The running flag keeps repeated start or stop
 * calls from registering or removing the callback twice.
 */
package app.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Location tracker on the fused (Play services) provider, used when the "fused location" setting is on
 * and Google services are there; the settings screen reports which kind runs.
 */
public class GpsUtils extends LocationTracker {

    public final FusedLocationProviderClient client;
    public boolean running;

    public GpsUtils(Context context) {
        super(context);
        client = LocationServices.getFusedLocationProviderClient(context);
    }

    /** A tracker's accuracy level, as android.location.Criteria counts it (1 low .. 3 high), as a LocationRequest priority. */
    public static int toPriority(int level) {
        // Example: level 3 gives PRIORITY_HIGH_ACCURACY and level 1 gives PRIORITY_LOW_POWER. A
        // level of 0, a negative level or anything above 3 falls to PRIORITY_NO_POWER, which gets
        // only fixes that other clients request.
        switch (level) {
            case 3: return LocationRequest.PRIORITY_HIGH_ACCURACY;
            case 2: return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            case 1: return LocationRequest.PRIORITY_LOW_POWER;
            default: return LocationRequest.PRIORITY_NO_POWER;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start() {
        if (running) return;
        // The fastest interval comes from getTimeoutMs(), not intervalMs, so fixes may arrive more
        // often than intervalMs, down to that bound.
        LocationRequest request = new LocationRequest()
                .setInterval(intervalMs)
                .setFastestInterval(getTimeoutMs())
                .setSmallestDisplacement(minDistance)
                .setPriority(toPriority(priority));
        try {
            // On an exception running stays false, so a later start retries; onInitialized reports
            // success or the error either way.
            client.requestLocationUpdates(request, callback, Looper.getMainLooper());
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
        client.removeLocationUpdates(callback);
    }

    public final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            // One result can carry several batched locations; each is passed to updateLocation in
            // list order.
            for (Location location : result.getLocations())
                updateLocation(location);
        }

        @Override
        public void onLocationAvailability(LocationAvailability availability) {
            onAvailabilityChanged(availability.isLocationAvailable());
        }
    };
}
