/*
 * When a Volley request fails, resets the tracker's road comparison and clears
 * routingDiscardInProgress, so the flag does not stay set after the error.
 */
package app.radar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bridemex.radarbot.GPSTracker;

public class LocationErrorListener implements Response.ErrorListener {

    public final GPSTracker tracker;

    public LocationErrorListener(GPSTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onErrorResponse(VolleyError err) {
        GPSTracker.resetRoadCompare(tracker);
        tracker.routingDiscardInProgress = false;
    }
}
