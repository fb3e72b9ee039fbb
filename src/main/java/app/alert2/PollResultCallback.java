/*
 * Handles the server reply to a radar vote sent from RadarPollDialog. Only when the call succeeded
 * and the dialog's radar has category 1 does it set the running tracker's readyForWarning flag.
 */
package app.alert2;

import com.bridemex.radarbot.GPSTracker;

import app.radar.RadarWebApi;
import network.ErrorInfo;

import org.json.JSONObject;

// Response to a radar poll vote
public final class PollResultCallback implements RadarWebApi.JsonCallback {
    public final RadarPollDialog poll;

    public PollResultCallback(RadarPollDialog radarPollDialog) {
        this.poll = radarPollDialog;
    }

    @Override
    public final void onResult(JSONObject response, ErrorInfo errorInfo) {
        RadarPollDialog dlg = poll;

        // Reads dlg.radar when the reply arrives, not when the vote was sent, so it sees whatever
        // radar the dialog holds at that moment.
        if (errorInfo == null && dlg.radar.category == 1) {
            GPSTracker tracker = GPSTracker.instance;
            if (tracker != null) {
                tracker.readyForWarning = true;
            }
        }
    }
}
