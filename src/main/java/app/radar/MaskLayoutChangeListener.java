package app.radar;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

/**
 * The mask is a line along the popup's edge. When it moves, the map is padded so that its centre
 * (the user's position) stays in the part of the map the popup leaves free.
 */
public final class MaskLayoutChangeListener implements View.OnLayoutChangeListener {
    public final RadarMapFragment fragment;

    public MaskLayoutChangeListener(RadarMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View mask, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        GoogleMap map = fragment.googleMap;
        View mapContainer = fragment.mapFragmentContainer;
        if (map == null || mapContainer == null) {
            return;
        }
        if (fragment.popupGroup == null || fragment.popupGroup.getVisibility() != View.VISIBLE) {
            map.setPadding(0, 0, 0, 0);
        } else if (right - left <= bottom - top) {
            // A vertical line: the popup is on the right (landscape)
            map.setPadding(0, 0, Math.max(0, mapContainer.getRight() - left), 0);
        } else {
            // A horizontal line: the popup is at the bottom (portrait)
            map.setPadding(0, 0, 0, Math.max(0, mapContainer.getBottom() - top));
        }
    }
}
