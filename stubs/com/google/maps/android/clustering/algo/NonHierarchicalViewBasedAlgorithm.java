// Stand-in for com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm
// (android-maps-utils): keeps the screen size and the camera; clusters as its parent stand-in.
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.ClusterItem;

public class NonHierarchicalViewBasedAlgorithm<T extends ClusterItem> extends NonHierarchicalDistanceBasedAlgorithm<T>
        implements ScreenBasedAlgorithm<T> {
    private int viewWidth;
    private int viewHeight;
    private CameraPosition cameraPosition;

    public NonHierarchicalViewBasedAlgorithm(int screenWidth, int screenHeight) {
        viewWidth = screenWidth;
        viewHeight = screenHeight;
    }

    @Override
    public boolean shouldReclusterOnMapMovement() {
        return true;
    }

    /**
     * Kept but unused: clusters cover every item, not only the visible ones as in the real
     * algorithm.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}
