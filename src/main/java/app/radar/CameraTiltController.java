package app.radar;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import f.f.b.d.d.a;
import f.f.b.d.i.a.z43;

public final class CameraTiltController implements f.f.b.d.k.e_2 {
    public final RadarMapFragment mapHandler;

    public CameraTiltController(RadarMapFragment mapHandler) {
        this.mapHandler = mapHandler;
    }

    @Override
    public final void a(f.f.b.d.k.b map) {
        CameraPosition cameraPosition = map.c();
        a.j(cameraPosition, "previous must not be null.");
        LatLng target = cameraPosition.target;
        float zoom = cameraPosition.zoom;
        float bearing = cameraPosition.bearing;
        // Tilt the camera only when the perspective mode is enabled
        float tilt = MapSettings.getInstance().tiltMode == 0 ? 0.0F : 45.0F;
        map.b(z43.g(new CameraPosition(target, zoom, tilt, bearing)), 200, null);
    }
}
