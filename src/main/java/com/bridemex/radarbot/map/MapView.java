package com.bridemex.radarbot.map;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;

import app.map.MapReadyCallback;

import f.f.b.d.k.b;
import f.f.b.d.k.c;
import f.f.b.d.k.e_2;
import f.f.b.d.k.n;
import f.f.b.d.k.o;
import f.f.b.d.k.p;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view that requests its map as soon as it is constructed. Callers use whenMapReady so their
 * code runs whether or not the map has arrived yet.
 */
public class MapView extends c {
    public final List<e_2> pendingCallbacks = new ArrayList<>();
    public b googleMap;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MapReadyCallback callback = new MapReadyCallback(this);
        // The async request must be made on the main thread with a non-null callback, so this view
        // has to be constructed there.
        f.f.b.d.d.a.e("getMapAsync() must be called on the main thread");
        f.f.b.d.d.a.j(callback, "callback must not be null.");
        // Request the map now if the delegate exists, otherwise queue the callback
        p delegateHelper = this.i;
        o delegate = delegateHelper.a;
        if (delegate != null) {
            try {
                delegate.b.Z2(new n(callback));
            } catch (RemoteException e) {
                // RemoteException is rethrown unchecked, so the constructor declares no checked
                // exception.
                throw new f.f.b.d.k.k.e_2(e);
            }
        } else {
            // The delegate is not created yet, so the callback waits on the helper's list.
            delegateHelper.i.add(callback);
        }
    }

    public void whenMapReady(e_2 callback) {
        // When the map is already set, the callback runs at once on the caller's thread. Otherwise
        // it is queued under the list's lock.
        if (googleMap != null) {
            callback.a(googleMap);
        }
        else {
            synchronized (pendingCallbacks) {
                pendingCallbacks.add(callback);
            }
        }
    }

}
