/*
 * Abstract link to a paired watch that holds a static listener set and a connected flag, and
 * notifies every registered listener only when that flag changes. getConnection always returns the
 * Google-backed singleton. Subclasses report state through setConnected and supply messaging,
 * vibration and teardown. The key constants name the fields of a message map.
 */
package com.bridemex.radarbot.watchconnlibrary;

import android.content.Context;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class WatchConn {

    private static final String TAG = "WatchConn";


    /**
     * This set is static, so listeners hear about every WatchConn instance. As a HashSet, it keeps
     * a listener once however often it is added.
     */
    static final Set<WatchConnListener> listeners = new HashSet<>();


    public static void addListener(WatchConnListener l) { listeners.add(l);  }

    public static void removeListener(WatchConnListener l) { listeners.remove(l); }

    public static final String SPEED = "speed";
    public static final String SPEED_UNIT = "speedUnit";
    public static final String SHOW_ALERT = "showAlert";
    public static final String VIBRATE = "vibrate";
    public static final String RADAR_ICON = "radarIcon";
    public static final String RADAR_FORMATTED_DISTANCE = "radarFormattedDistance";
    public static final String NO_RADAR_TEXT = "noRadarText";
    public static final String RADAR_RELIABILITY = "radarReliability";
    public static final String RADAR_DESC = "radarDesc";
    public static final String SPEED_LIMIT = "radarSpeedLimit";


    public static WatchConn getConnection(Context c) {
        return WatchConnGoogle.getInstance(c);
    }

    private boolean connected;

    public abstract void setOpenApp ();

    public abstract void checkConnectivity();

    public abstract void sendMessage(final Map<String, Object> data);

    public abstract String getDeviceName();

    public abstract void vibrate (long[] times);

    /**
     * Wraps one duration as a two-element pattern, so vibrate(500) passes {0, 500} to
     * vibrate(long[]).
     */
    public void vibrate (long time) { vibrate(new long[] {0, time}); }

    public abstract void onClosed ();

    public boolean isConnected () { return connected; }

    protected void setConnected (boolean enable)
    {
        // Repeated reports of the same state are dropped, so listeners get one callback per change
        // rather than one per check.
        if (enable != connected) {
            connected = enable;
            notifyOnConnected(enable);
        }
    }

    private void notifyOnConnected (boolean enable)
    {
        for (WatchConnListener l : listeners)
            if (enable) l.onWatchConnected(this);
            else l.onWatchDisconnected(this);
    }
}
