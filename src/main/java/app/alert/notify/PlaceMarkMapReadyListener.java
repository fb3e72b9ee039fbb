package app.alert.notify;

import com.bridemex.radarbot.useralerts.PlaceUserMarkActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Centres the map on the activity's point. The mark stays in the middle of the screen while the
 * user moves the map, so the point is the camera's target each time the map comes to rest.
 */
public final class PlaceMarkMapReadyListener implements OnMapReadyCallback {
    public final PlaceUserMarkActivity activity;

    public PlaceMarkMapReadyListener(PlaceUserMarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMapReady(final GoogleMap map) {
        activity.googleMap = map;
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(activity.latitude, activity.longitude), 17f, 0f, 0f)));
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLng target = map.getCameraPosition().target;
                activity.latitude = target.latitude;
                activity.longitude = target.longitude;
            }
        });
    }
}
