/*
 * Web request callback: when the request succeeded and the flag given at construction is false, it
 * asks the running GPS tracker, if one exists, to refresh its alerts; the response body is never
 * read.
 */
package app.alert2;

import com.bridemex.radarbot.GPSTracker;

import app.radar.RadarWebApi;
import network.ErrorInfo;

import org.json.JSONObject;

public final class GpsStopCallback implements RadarWebApi.JsonCallback {
    public final boolean trackingEnabled;

    public GpsStopCallback(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    @Override
    public final void onResult(JSONObject response, ErrorInfo errorInfo) {
        boolean tracking = this.trackingEnabled;

        if (errorInfo == null && !tracking) {
            GPSTracker tracker = GPSTracker.instance;
            if (tracker != null) {
                tracker.requestAlertsRefresh();
            }
        }
    }
}
