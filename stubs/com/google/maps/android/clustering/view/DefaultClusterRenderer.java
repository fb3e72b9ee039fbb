// Stand-in for com.google.maps.android.clustering.view.DefaultClusterRenderer (android-maps-utils).
// On each change it takes its old markers off the map and puts one marker for each item (or one
// for each cluster of 4 or more), at once and without animation.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private final GoogleMap map;
    private final Map<T, Marker> itemMarkers = new HashMap<>();
    private final List<Marker> clusterMarkers = new ArrayList<>();
    private boolean added;

    /**
     * Context and cluster manager go unused here: markers are added straight to the map, not
     * through the manager's marker collections as in the library.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    @Override
    public void onAdd() {
        added = true;
    }

    @Override
    public void onRemove() {
        added = false;
        clear();
    }

    private void clear() {
        for (Marker marker : itemMarkers.values()) marker.remove();
        for (Marker marker : clusterMarkers) marker.remove();
        itemMarkers.clear();
        clusterMarkers.clear();
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        if (!added) return;
        clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                // A plain default pin with no count, unlike the library, which gives each cluster
                // a bubble showing its size.
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                clusterMarkers.add(map.addMarker(options));
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    if (item.getTitle() != null) options.title(item.getTitle());
                    if (item.getSnippet() != null) options.snippet(item.getSnippet());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = map.addMarker(options);
                    itemMarkers.put(item, marker);
                    onClusterItemRendered(item, marker);
                }
            }
        }
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= 4;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    public Marker getMarker(T clusterItem) {
        return itemMarkers.get(clusterItem);
    }
}
