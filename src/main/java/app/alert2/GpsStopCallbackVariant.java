/*
 * Handles the server reply to an alert vote sent from RadarPollDialog. When the call has no error
 * and the vote was false, it asks the running GPS tracker, if any, to refresh its alerts.
 */
package app.alert2;

import com.bridemex.radarbot.GPSTracker;

import app.radar.RadarWebApi;
import network.ErrorInfo;

import org.json.JSONObject;

// Response to an alert confirmation
public final class GpsStopCallbackVariant implements RadarWebApi.JsonCallback {
    /**
     * The vote passed to confirmAlert; only a false vote triggers the refresh.
     */
    public final boolean mine;

    public GpsStopCallbackVariant(boolean mine) {
        this.mine = mine;
    }

    @Override
    public final void onResult(JSONObject response, ErrorInfo errorInfo) {
        boolean mine = this.mine;

        if (errorInfo == null && !mine) {
            GPSTracker tracker = GPSTracker.instance;
                if (tracker != null) {
                    tracker.requestAlertsRefresh();
                }
        }
    }
}
