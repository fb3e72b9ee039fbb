// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps), which needs
// Google Play services.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * Unlike the real factory, this works without the maps library having been initialized first.
     */
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        if (cameraPosition == null) throw new NullPointerException("cameraPosition must not be null");
        return new CameraUpdate(cameraPosition);
    }
}
