/*
 * Receives the phone's data items on the watch. onDataChanged walks the event buffer and
 * dispatches changed items by URI path. A /message payload goes to a new thread running
 * ProcessInBackground, while a /vibrate pattern is played at once through VibrateHelper. Deleted
 * items and unknown paths are ignored, and direct messages are only logged.
 */
package com.bridemex.radarbot.wearapp.service;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.bridemex.radarbot.watchconnlibrary.WatchConn;
import com.bridemex.radarbot.watchconnlibrary.WatchConnGoogle;
import com.bridemex.radarbot.wearapp.util.VibrateHelper;

public class NotificationService extends WearableListenerService {

    private static final String TAG = NotificationService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void filterMessage (DataEventBuffer dataEvents)
    {
        for (DataEvent event : dataEvents) {
            // Deletion events are skipped because only added or updated items carry a payload.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // DataItem changed
                DataItem item = event.getDataItem();
                String path = item.getUri().getPath();
                // The map is extracted here, before the thread starts, because the event buffer is
                // released once onDataChanged returns.
                DataMap map = DataMapItem.fromDataItem(item).getDataMap();
                switch (path) {
                    case WatchConnGoogle.MESSAGE_PATH:
                        retrieveMessagePayload(map);
                        break;
                    case WatchConnGoogle.VIBRATE_PATH:
                        // A missing pattern reaches VibrateHelper as null.
                        retrieveVibrateSignal(map.getLongArray(WatchConn.VIBRATE));
                        break;
                }
            }
        }
    }

    private void retrieveMessagePayload(DataMap dataMap) {
        // Handling a message blocks in Tasks.await while the icon asset is fetched, and
        // Tasks.await throws on the main thread, so the work moves to its own thread.
        processInBackgroundThread(dataMap);
    }

    private void retrieveVibrateSignal(long[] times) {
        Context context = getApplicationContext();
        VibrateHelper.getInstance(context).vibrate(times);
    }

    private void processInBackgroundThread(DataMap dataMap) {
        // One runnable per message, so a later message cannot replace the map a running thread reads.
        ProcessInBackground backgroundThread = new ProcessInBackground(this);
        backgroundThread.setDataMap(dataMap);
        new Thread(backgroundThread).start();
    }

    // ****************************************************************************************
    // **************************** WearableListenerService Methods  **************************
    // ****************************************************************************************

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
        filterMessage(dataEvents);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "onMessageReceived: " + messageEvent);
    }
}
