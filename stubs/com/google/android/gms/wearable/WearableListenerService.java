// Stand-in for com.google.android.gms.wearable.WearableListenerService (play-services-wearable): the
// service the data layer calls with what reaches this device. DeviceLink creates it and calls it on
// the main thread.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    /** Done by the system for a real service: gives it its context, then creates it. */
    final void attach(Context base) {
        attachBaseContext(base);
        onCreate();
    }
}
