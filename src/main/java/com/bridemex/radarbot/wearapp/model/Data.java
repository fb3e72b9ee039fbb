/*
 * Read-only view of one received message: it pairs the DataMap sent by sendMessage with the radar
 * icon already decoded from its asset, and reads each field by the shared WatchConn keys. Missing
 * keys return the DataMap defaults, such as 0, false or null.
 */
package com.bridemex.radarbot.wearapp.model;

import android.graphics.Bitmap;

import com.google.android.gms.wearable.DataMap;
import com.bridemex.radarbot.watchconnlibrary.WatchConn;
import com.bridemex.radarbot.watchconnlibrary.WatchConnGoogle;

public class Data {

    private final DataMap dataMap;
    private final Bitmap image;

    public Data(DataMap dataMap, Bitmap image) {
        this.dataMap = dataMap;
        this.image = image;
    }

    public boolean getShowAlert() { return dataMap.getBoolean(WatchConn.SHOW_ALERT); }

    public Bitmap getImage() { return image; }

    public String getDistance() { return dataMap.getString(WatchConn.RADAR_FORMATTED_DISTANCE); }

    public int getUserSpeed() { return dataMap.getInt(WatchConn.SPEED); }

    public String getSpeedUnit() { return dataMap.getString(WatchConn.SPEED_UNIT); }

    public int getReliabilityLevel() { return dataMap.getInt(WatchConn.RADAR_RELIABILITY); }

    public String getNoRadarText() { return dataMap.getString(WatchConn.NO_RADAR_TEXT); }

    public String getRadarDescription() { return dataMap.getString(WatchConn.RADAR_DESC); }

    public int getSpeedLimit() { return dataMap.getInt(WatchConn.SPEED_LIMIT); }

    /**
     * Returns the open-app counter the phone adds to every message; checkOpenApp compares it with
     * the stored id.
     */
    public int getOpenAppId() { return dataMap.getInt(WatchConnGoogle.OPEN_APP_ID); }

    @Override
    public String toString() {
        return dataMap.toString();
    }
}
