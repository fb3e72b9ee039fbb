package app.location;

import android.content.Context;

import com.google.android.gms.location.LocationRequest;

/**
 * The fused-location (Play services) tracker's helpers. The trackers this app makes follow the
 * LocationManager (CoreLocationTracker); the settings screen reports which kind runs.
 */
public abstract class GpsUtils extends LocationTracker {

    public GpsUtils(Context context) {
        super(context);
    }

    /** A tracker's accuracy level, as android.location.Criteria counts it (1 low .. 3 high), as a LocationRequest priority. */
    public static int toPriority(int level) {
        switch (level) {
            case 3: return LocationRequest.PRIORITY_HIGH_ACCURACY;
            case 2: return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            case 1: return LocationRequest.PRIORITY_LOW_POWER;
            default: return LocationRequest.PRIORITY_NO_POWER;
        }
    }
}
