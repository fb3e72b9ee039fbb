// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps), which needs Google
// Play services: here it holds the camera position to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
