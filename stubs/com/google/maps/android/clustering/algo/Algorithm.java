// Stand-in for com.google.maps.android.clustering.algo.Algorithm (android-maps-utils).
package com.google.maps.android.clustering.algo;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Collection;
import java.util.Set;

/**
 * Has no clearItems, which the library's interface declares.
 */
public interface Algorithm<T extends ClusterItem> {
    boolean addItem(T item);

    boolean addItems(Collection<T> items);

    boolean removeItem(T item);

    Set<? extends Cluster<T>> getClusters(float zoom);

    Collection<T> getItems();

    void lock();

    void unlock();
}
