package app.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.bridemex.radarbot.GPSTracker;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.util.Logger;
import app.radar.AppConfig;
import app.radar.DebugFlags;

/**
 * Base class for location trackers.
 *
 * Keeps the last known location cached and broadcasts location events.
 */
public abstract class LocationTracker {
    public interface LocationListener {
    }

    public static final String TAG = "g";

    // === Change these to alter the interval upon receiving location updates ===

    // Number of milliseconds to obtain a location update. This is the desired interval.
    public long intervalMs = 2000;

    // Fixed interval in milliseconds. -1 = disabled
    public long fixedIntervalMs = -1;

    // Number of meters required to receive a location update.
    public float minDistance = 0.0f;

    // Accuracy
    public int priority = 2;

    // == End of tracking interval ==============================================

    public LocationListener listener;
    public Context context;

    // Cached version of the last available location
    public static Location cachedLocation;
    /**
     * Once true, preferences are not read again. updateLocation sets it so the in-memory fix is
     * used instead of the stored values.
     */
    public static boolean locationCached;

    // Stores the last location across runs
    public static SharedPreferences prefs;

    /**
     * Constructing a tracker primes the shared static cache from preferences, so getLocation can
     * return the last stored fix before any update arrives.
     */
    public LocationTracker(Context context) {
        this.context = context;
        loadCachedLocation(context);
    }

    // Fixed interval if set, otherwise 75% of the desired interval
    public long getTimeoutMs() {
        // Example: intervalMs 2000 with no fixed interval gives a 1500 ms timeout, and a
        // fixedIntervalMs of 5000 is returned as is. Any value other than -1, including 0, counts
        // as set.
        return (fixedIntervalMs == -1) ? (long)(0.75f * intervalMs) : fixedIntervalMs;
    }

    // Starts fetching location updates
    public abstract void start();

    // Stops fetching location updates
    public abstract void stop();

    /**
     * Obtains the last saved location
     *
     * @return the user location
     */
    public Location getLocation() {
        // Returns null when no location was ever stored, because the cache is only filled when a
        // provider name was saved.
        return loadCachedLocation(context);
    }

    /**
     * Checks whether a certain location provider is enabled
     *
     * @param providerName android.location.LocationManager provider constant
     * @return true if enabled
     */
    public boolean isProviderEnabled(String providerName) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager is reported as disabled instead of failing.
        return locationManager != null && locationManager.isProviderEnabled(providerName);
    }

    public void onInitialized(boolean success, Exception exception) {
        if (DebugFlags.enabled) {
            String msg = "LocationInitialized: " + success;
            if (exception != null) msg += " > " + exception.getMessage();
            Logger.debug(TAG, msg);
        }

        // Notify tracker
        if (listener != null) {
            // The listener must be a GPSTracker; any other implementation throws
            // ClassCastException here.
            GPSTracker tracker = (GPSTracker)listener;
            Logger.debug("GPSTracker", "GPS initialization: " + (success ? "ok" : "error"));
            if (exception != null) AppConfig.recordException(exception);
            AppConfig.DataStore.logEvent(tracker, success ? "gps_started_ok" : "gps_started_error");
        }

        // The broadcast goes out whether or not a listener is set. The exception extra is only
        // added when one was passed.
        Intent intent = new Intent("com.renroren.ITLocationManager.LocationInitializedMessage");
        intent.putExtra("com.renroren.ITLocationManager.EXTRA_SUCCESS", success);
        if (exception != null) intent.putExtra("com.renroren.ITLocationManager.EXTRA_EXCEPTION", exception);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void updateLocation(Location location) {
        Context context = this.context;

        // Memory cache
        locationCached = true;
        // The memory cache is updated before persisting, so readers see the new fix even before
        // the asynchronous apply is written.
        cachedLocation = location;

        // This uses the same file and keys that loadCachedLocation reads. Latitude and longitude
        // lose precision because they are stored as floats.
        if (prefs == null) prefs = context.getSharedPreferences("location_manager", Context.MODE_PRIVATE);

        // Persist locally
        prefs.edit().putString("cachedLocation.provider", location.getProvider())
                .putFloat("cachedLocation.latitude", (float)location.getLatitude())
                .putFloat("cachedLocation.longitude", (float)location.getLongitude())
                .putFloat("cachedLocation.accuracy", location.getAccuracy())
                .putFloat("cachedLocation.bearing", location.getBearing())
                .putLong("cachedLocation.time", location.getTime())
                .apply();

        // The listener is notified before the broadcast is sent.
        if (listener != null) ((GPSTracker)listener).onLocationChanged(this, location);

        Intent intent = new Intent("com.renroren.ITLocationManager.LocationChangeMessage");
        intent.putExtra("com.renroren.ITLocationManager.EXTRA_LOCATION", location);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    public static Location loadCachedLocation(Context context) {
        // Preferences are read at most once per process. After that the static copy is returned as
        // is.
        if (!locationCached) {
            // Obtains preferences to load current stored location
            if (prefs == null) prefs = context.getSharedPreferences("location_manager", Context.MODE_PRIVATE);

            String provider = prefs.getString("cachedLocation.provider", null);
            if (provider != null) {
                // An existing Location object is reset and reused, so callers that hold it see the
                // reloaded values.
                if (cachedLocation == null) cachedLocation = new Location(provider);
                else {
                    cachedLocation.reset();
                    cachedLocation.setProvider(provider);
                }
                cachedLocation.setLatitude(prefs.getFloat("cachedLocation.latitude", 0));
                cachedLocation.setLongitude(prefs.getFloat("cachedLocation.longitude", 0));
                cachedLocation.setAccuracy(prefs.getFloat("cachedLocation.accuracy", 0));
                cachedLocation.setBearing(prefs.getFloat("cachedLocation.bearing", 0));
                cachedLocation.setTime(prefs.getLong("cachedLocation.time", 0));
            }
            // This is set even when nothing was stored, so a missing entry is not re-read on every
            // call and the result stays null.
            locationCached = true;
        }

        return cachedLocation;
    }

    public void onAvailabilityChanged(boolean available) {
        if (DebugFlags.enabled) Logger.debug(TAG, "LocationAvailabilityChange: " + available);

        if (listener != null) {
            GPSTracker tracker = (GPSTracker)listener;
            // Records in GPSTracker.gpsEnabled whether the "gps" provider is enabled at this
            // moment.
            GPSTracker.gpsEnabled = isProviderEnabled("gps");
            Logger.debug("GPS", "availability=" + available);
            // Available maps to status 2 and unavailable maps to status 1.
            tracker.setGpsStatus(available ? 2 : 1);
        }

        Intent intent = new Intent("com.renroren.ITLocationManager.LocationAvailabilityChangeMessage");
        intent.putExtra("com.renroren.ITLocationManager.EXTRA_LOCATION_AVAILABILITY", available);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
}
