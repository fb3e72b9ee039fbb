/*
 * Lets callers run code once the map is ready. The constructor asks for the map asynchronously,
 * handing a MapReadyCallback built with this view. whenMapReady runs a callback at once when
 * googleMap is set, or otherwise queues it in pendingCallbacks.
 */
package com.bridemex.radarbot.map;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;

import app.map.MapReadyCallback;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.List;

public class MapView extends com.google.android.gms.maps.MapView {
    public final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    public GoogleMap googleMap;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MapReadyCallback callback = new MapReadyCallback(this);
        getMapAsync(callback);
    }

    public void whenMapReady(OnMapReadyCallback callback) {
        // googleMap is read without holding the lock. Only adding to pendingCallbacks is guarded
        // by synchronizing on the list.
        if (googleMap != null) {
            callback.onMapReady(googleMap);
        }
        else {
            synchronized (pendingCallbacks) {
                pendingCallbacks.add(callback);
            }
        }
    }

}
