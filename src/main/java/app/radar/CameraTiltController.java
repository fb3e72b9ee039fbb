/*
 * Once the map is ready, animates its camera over 200 ms to the same target, zoom and bearing,
 * changing only the tilt: 0 degrees when radarDisplayMode is 0 and 45 degrees for any other mode.
 */
package app.radar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

public final class CameraTiltController implements OnMapReadyCallback {
    public final RadarMapFragment mapHandler;

    public CameraTiltController(RadarMapFragment mapHandler) {
        this.mapHandler = mapHandler;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        CameraPosition cameraPosition = map.getCameraPosition();
        // Throws NullPointerException with this message if the map reports no camera position.
        Objects.requireNonNull(cameraPosition, "previous must not be null.");
        LatLng target = cameraPosition.target;
        float zoom = cameraPosition.zoom;
        float bearing = cameraPosition.bearing;
        // Tilt the camera only when the perspective mode is enabled
        float tilt = Settings2.getInstance().radarDisplayMode == 0 ? 0.0F : 45.0F;
        // The null callback means nothing is notified when the animation ends or is cancelled.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target, zoom, tilt, bearing)), 200, null);
    }
}
