// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location),
// which needs Google Play services: hands on to android.location.LocationManager. A high-accuracy
// request follows the GPS provider, any other one the network provider (GPS when there is none).
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        // Priority picks a single platform provider here, and the fastest interval is dropped; the
        // library fuses all sources.
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                || !manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener listener = new LocationListener() {
            @Override public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
            @Override public void onStatusChanged(String p, int status, Bundle extras) { }
            // Availability here follows only the provider being switched on or off.
            @Override public void onProviderEnabled(String p) { callback.onLocationAvailability(new LocationAvailability(true)); }
            @Override public void onProviderDisabled(String p) { callback.onLocationAvailability(new LocationAvailability(false)); }
        };
        removeLocationUpdates(callback);
        listeners.put(callback, listener);
        manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(), listener, looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null)
            manager.removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
