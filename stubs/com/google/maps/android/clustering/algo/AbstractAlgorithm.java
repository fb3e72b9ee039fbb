// Stand-in for com.google.maps.android.clustering.algo.AbstractAlgorithm (android-maps-utils).
package com.google.maps.android.clustering.algo;

import com.google.maps.android.clustering.ClusterItem;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class AbstractAlgorithm<T extends ClusterItem> implements Algorithm<T> {
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    @Override
    public void lock() {
        lock.writeLock().lock();
    }

    @Override
    public void unlock() {
        lock.writeLock().unlock();
    }
}
