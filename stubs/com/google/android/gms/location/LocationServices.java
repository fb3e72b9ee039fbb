// Stand-in for com.google.android.gms.location.LocationServices (play-services-location), which needs
// Google Play services: hands out the SettingsClient stand-in.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
