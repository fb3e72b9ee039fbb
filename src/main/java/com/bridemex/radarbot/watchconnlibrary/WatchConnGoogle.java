/*
 * Implements the watch link over the Wearable Capability and Data clients. The constructor queries
 * once whether a node with the "verify_remote_wear_app" capability is reachable and subscribes to
 * capability changes; both paths feed setConnected. sendMessage and vibrate publish urgent data
 * items at /message and /vibrate, each stamped with the current time. An open-app counter,
 * persisted in shared preferences, is added to every message, and the receiving side compares it
 * in checkOpenApp to decide whether to open the app. onClosed removes the capability listener.
 */
package com.bridemex.radarbot.watchconnlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class WatchConnGoogle extends WatchConn implements CapabilityClient.OnCapabilityChangedListener {

    private static final String TAG = WatchConnGoogle.class.getSimpleName();
    public static final String TIME_KEY = "time";
    public static final String MESSAGE_PATH = "/message";
    public static final String VIBRATE_PATH = "/vibrate";
    public static final String OPEN_APP_ID = "__wcgOpenAppId";

    /**
     * Created lazily by getInstance, which keeps the first caller's Context; later calls ignore
     * their Context argument.
     */
    private static WatchConnGoogle instance;

    public static WatchConnGoogle getInstance(Context c) {
        if (instance == null)
            instance = new WatchConnGoogle(c);
        return instance;
    }

    private final Context context;
    private final SharedPreferences prefs;
    private int openAppId;

    public WatchConnGoogle(Context context) {
        this.context = context;
        checkWearConnected();
        registerListener();
        prefs = context.getSharedPreferences(WatchConnGoogle.class.getSimpleName(), Context.MODE_PRIVATE);
        // Restores the counter so the id persists across restarts; it is 0 when nothing has been
        // stored yet.
        openAppId = prefs.getInt("openAppId", 0);
    }

    private void registerListener() {
        Log.d(TAG, "registerListener: ");
        Wearable.getCapabilityClient(context).addListener(this, Uri.parse("wear://"), CapabilityClient.FILTER_REACHABLE);
    }

    private void removeListener() {
        Wearable.getCapabilityClient(context).removeListener(this);
    }

    private void checkWearConnected() {
        // The query is asynchronous, so isConnected keeps its previous value until the completion
        // listener runs. A failed task counts as disconnected, and so does a success with zero
        // nodes.
        Wearable.getCapabilityClient(context).getCapability("verify_remote_wear_app", CapabilityClient.FILTER_REACHABLE)
            .addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    CapabilityInfo cap = task.getResult();
                    setConnected(!cap.getNodes().isEmpty());
                } else
                    setConnected(false);
            });
    }

    /**
     * Builds an {@link Asset} from a bitmap compressed as PNG.
     */
    private static Asset toAsset(Bitmap bitmap) {
        // A null bitmap yields a null asset, and sendMessage still puts that null under its key.
        if (bitmap == null)
            return null;

        ByteArrayOutputStream byteStream = null;
        try {
            byteStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            return Asset.createFromBytes(byteStream.toByteArray());
        } finally {
            if (null != byteStream) {
                try {
                    byteStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private void vibrateSignal(long[] times) {
        PutDataMapRequest dataMap = PutDataMapRequest.create(VIBRATE_PATH);
        dataMap.getDataMap().putLongArray(WatchConn.VIBRATE, times);
        // The timestamp makes each request's content differ, so the watch sees a change even when
        // the same pattern is sent twice in a row; identical data items do not fire onDataChanged.
        dataMap.getDataMap().putLong(WatchConnGoogle.TIME_KEY, System.currentTimeMillis());
        PutDataRequest request = dataMap.asPutDataRequest();
        request.setUrgent();

        // Sends data to the wear device
        DataClient dataClient = Wearable.getDataClient(context);
        dataClient.putDataItem(request)
                .addOnSuccessListener(dataItem -> Log.d(TAG, "Sending vibration signal was successful: " + dataItem));
    }


    // ****************************************************************************************
    // ************************* Wear Connectivity Methods  ***********************************
    // ****************************************************************************************

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        Log.d(TAG, "onCapabilityChanged: " + capabilityInfo.getNodes().size());
        // Any reachable node counts as connected: two nodes give true, and zero nodes give false.
        boolean connected = !capabilityInfo.getNodes().isEmpty();
        setConnected(connected);
        Log.d(TAG, "onCapabilityChanged: isConnected= " + isConnected());
    }

    @Override
    public void checkConnectivity() {
        checkWearConnected();
    }

    @Override
    public void setOpenApp() {
        // After the increment, every later message carries a new id, which checkOpenApp on the
        // watch treats as a request to open the app. apply writes the value asynchronously.
        openAppId++;
        prefs.edit()
                .putInt("openAppId", openAppId)
                .apply();
    }

    public boolean checkOpenApp(int newId) {
        boolean needOpenApp = false;
        // Any difference counts, not only a larger id. The new id is stored so that repeating it
        // returns false. For example, with 3 stored, a message carrying 4 returns true and stores
        // 4, and the next message with 4 returns false.
        if (newId != openAppId) {
            Log.d(TAG, "open app!!");
            SharedPreferences.Editor edit = prefs.edit();
            openAppId = newId;
            edit.putInt("openAppId", openAppId).apply();
            needOpenApp = true;
        }
        return needOpenApp;
    }

    @Override
    public void sendMessage(final Map<String, Object> data) {
        PutDataMapRequest dataMap = PutDataMapRequest.create(MESSAGE_PATH);
        DataMap map = dataMap.getDataMap();
        // Only Integer, Float, Boolean, String and Bitmap values are copied. Entries of other
        // types, such as Long or Double, and null values are skipped.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object obj = entry.getValue();
            if (obj instanceof Integer)
                map.putInt(entry.getKey(), (int) obj);
            else if (obj instanceof Float)
                map.putFloat(entry.getKey(), (float) obj);
            else if (obj instanceof Boolean)
                map.putBoolean(entry.getKey(), (boolean) obj);
            else if (obj instanceof String)
                map.putString(entry.getKey(), (String) obj);
            else if (obj instanceof Bitmap)
                map.putAsset(entry.getKey(), toAsset((Bitmap) obj));
        }
        // These two keys are added after the loop, so they overwrite any caller entries with the
        // same names.
        map.putInt(OPEN_APP_ID, openAppId);
        map.putLong(TIME_KEY, System.currentTimeMillis());
        PutDataRequest request = dataMap.asPutDataRequest();
        request.setUrgent();

        // Sends data to the wear device
        DataClient dataClient = Wearable.getDataClient(context);
        dataClient.putDataItem(request)
                .addOnSuccessListener(dataItem -> Log.d(TAG, "Message sent ok: " + map));
    }

    @Override
    public void vibrate(long[] times) { vibrateSignal(times); }

    @Override
    public void onClosed() {
        Log.d(TAG, "onClosed: ");
        removeListener();
    }

    @Override
    public String getDeviceName() { return null; }
}
