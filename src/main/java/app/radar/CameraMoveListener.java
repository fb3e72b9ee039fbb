package app.radar;

import com.google.android.gms.maps.GoogleMap;

/** When the user drags the map, it stops following the location and the centre button shows. */
public final class CameraMoveListener implements GoogleMap.OnCameraMoveStartedListener {
    public final RadarMapFragment fragment;

    public CameraMoveListener(RadarMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == REASON_GESTURE) {
            fragment.setCenterMode(true, false);
        }
    }
}
