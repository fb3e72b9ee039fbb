package app.radar;

import com.google.android.gms.maps.GoogleMap;

public final class StartupCallback implements GoogleMap.OnCameraMoveListener {
    public final RadarMapFragment target;

    public StartupCallback(RadarMapFragment target) {
        this.target = target;
    }

    /**
     * Each call to onCameraMove() redraws the target fragment's arrow.
     */
    @Override
    public final void onCameraMove() {
        target.updateArrow();
    }
}
