// Stand-in for com.google.android.gms.location.LocationServices (play-services-location), which needs
// Google Play services: hands out the SettingsClient and FusedLocationProviderClient stand-ins.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
