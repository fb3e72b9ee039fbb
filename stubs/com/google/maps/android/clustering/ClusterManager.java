// Stand-in for com.google.maps.android.clustering.ClusterManager (android-maps-utils), whose
// clustering needs a real Google map. cluster() asks the algorithm for the clusters at the current
// zoom and hands them to the renderer, at once (the real one works in the background).
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.algo.ScreenBasedAlgorithm;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    private final GoogleMap map;
    private Algorithm<T> algorithm;
    private ClusterRenderer<T> renderer;
    private CameraPosition previousCameraPosition;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        algorithm = new NonHierarchicalDistanceBasedAlgorithm<>();
        renderer = new DefaultClusterRenderer<>(context, map, this);
        renderer.onAdd();
    }

    public Algorithm<T> getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(Algorithm<T> algorithm) {
        algorithm.lock();
        try {
            Algorithm<T> old = this.algorithm;
            this.algorithm = algorithm;
            if (old != null && old != algorithm) {
                old.lock();
                try {
                    algorithm.addItems(old.getItems());
                } finally {
                    old.unlock();
                }
            }
        } finally {
            algorithm.unlock();
        }
        if (algorithm instanceof ScreenBasedAlgorithm && ((ScreenBasedAlgorithm<T>) algorithm).shouldReclusterOnMapMovement()) {
            ((ScreenBasedAlgorithm<T>) algorithm).onCameraChange(map.getCameraPosition());
        }
        cluster();
    }

    public ClusterRenderer<T> getRenderer() {
        return renderer;
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer.onRemove();
        this.renderer = renderer;
        this.renderer.onAdd();
        cluster();
    }

    public void cluster() {
        float zoom = map.getCameraPosition().zoom;
        algorithm.lock();
        try {
            renderer.onClustersChanged(algorithm.getClusters(zoom));
        } finally {
            algorithm.unlock();
        }
    }

    @Override
    public void onCameraIdle() {
        CameraPosition position = map.getCameraPosition();
        if (algorithm instanceof ScreenBasedAlgorithm) {
            ((ScreenBasedAlgorithm<T>) algorithm).onCameraChange(position);
        }
        if (algorithm instanceof ScreenBasedAlgorithm && ((ScreenBasedAlgorithm<T>) algorithm).shouldReclusterOnMapMovement()
                || previousCameraPosition == null || previousCameraPosition.zoom != position.zoom) {
            previousCameraPosition = position;
            cluster();
        }
    }

    /**
     * Always false here, so the map's own marker handling runs; the real manager passes the click
     * to its marker collections and their listeners.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Does nothing here, while the real manager hands the click to the listener of the marker's
     * collection.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
    }
}
