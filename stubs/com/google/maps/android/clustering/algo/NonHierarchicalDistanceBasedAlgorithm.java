// Stand-in for com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
// (android-maps-utils). The stand-in groups only items at the very same position: every other item
// is a cluster of its own (the real grouping by screen distance needs a real map).
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> extends AbstractAlgorithm<T> {
    private final Collection<T> items = new LinkedHashSet<>();

    @Override
    public boolean addItem(T item) {
        synchronized (items) {
            return items.add(item);
        }
    }

    @Override
    public boolean addItems(Collection<T> newItems) {
        synchronized (items) {
            return items.addAll(newItems);
        }
    }

    @Override
    public boolean removeItem(T item) {
        synchronized (items) {
            return items.remove(item);
        }
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(float zoom) {
        // The zoom is ignored here, unlike the real algorithm: two items at one LatLng and a third
        // elsewhere give clusters of 2 and 1 at any zoom.
        Map<LatLng, StaticCluster<T>> clusters = new LinkedHashMap<>();
        for (T item : getItems()) {
            StaticCluster<T> cluster = clusters.get(item.getPosition());
            if (cluster == null) {
                cluster = new StaticCluster<>(item.getPosition());
                clusters.put(item.getPosition(), cluster);
            }
            cluster.add(item);
        }
        return new LinkedHashSet<>(clusters.values());
    }

    @Override
    public Collection<T> getItems() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }
}
