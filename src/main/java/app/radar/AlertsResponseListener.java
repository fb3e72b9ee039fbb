/*
 * Applies a road-comparison reply to each radar in the GPSTracker's routingRadars. An "ok" reply
 * carries two flat arrays indexed by the radar's position in that list: "d" with four ints per
 * radar and "n" with two per radar. Any other code, or any exception, resets the road comparison
 * instead. routingRetryCount rises after any reply that parses but not after an exception, and
 * routingDiscardInProgress is cleared at the end in every case.
 */
package app.radar;

import com.android.volley.Response;

import com.bridemex.radarbot.GPSTracker;

import app.alert.RadarAlert;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertsResponseListener implements Response.Listener<String> {
    public final GPSTracker tracker;

    public AlertsResponseListener(GPSTracker gPSTracker) {
        this.tracker = gPSTracker;
    }

    @Override
    public void onResponse(String response) {
        GPSTracker gPSTracker = this.tracker;
        try {
            JSONObject json = new JSONObject(response);
            if (json.getString("code").compareTo("ok") == 0) {
                JSONArray distanceValues = json.getJSONArray("d");
                JSONArray stepValues = json.getJSONArray("n");
                Iterator<RadarAlert> it = gPSTracker.routingRadars.iterator();
                // i advances for every radar, including those with bit 1 set, so skipped radars
                // still use up their slots and later radars stay aligned.
                int i = 0;
                while (it.hasNext()) {
                    RadarAlert alert = it.next();
                    if ((alert.flags & 1) == 0) {
                        // Radar i reads d[4i], d[4i+2] and d[4i+3], plus n[2i] for the step count;
                        // for i = 2 that is d[8], d[10], d[11] and n[4].
                        int offset = i * 4;
                        int firstDistance = distanceValues.getInt(offset);
                        distanceValues.getInt(offset + 1);
                        int secondDistance = distanceValues.getInt(offset + 2);
                        int roadNameValue = distanceValues.getInt(offset + 3);
                        int stepOffset = i * 2;
                        int stepCount = stepValues.getInt(stepOffset);
                        stepValues.getInt(stepOffset + 1);
                        // A distance counts only when it is not -1 and is above twice the speed
                        // limit. With a limit of 50, 120 marks the radar notified and bumps its
                        // counter, while 90 or -1 for both distances resets it.
                        if ((firstDistance == -1 || !(firstDistance > alert.getSpeedLimit() * 2.0d)) && (secondDistance == -1 || !(secondDistance > alert.getSpeedLimit() * 2.0d))) {
                            alert.counter = 0;
                            alert.notified = false;
                        } else {
                            alert.notified = true;
                            alert.counter++;
                            AppConfig.instance().getValue("engine_radarbot_counter_wrongway_limit");
                        }
                        boolean discardByRoadName = false;
                        if ((alert.flags & 2) == 0 && AppConfig.instance().getFlag("engine_radarbot_discard_by_roadname")) {
                            discardByRoadName = (secondDistance == -1 || roadNameValue != 0) ? false : true;
                        }
                        // flag is recomputed on every ok reply. It is true for a road-name discard
                        // (bit 2 clear, a second distance present, road-name value 0). With step
                        // discarding on, it is also true when a first distance exists and the step
                        // count exceeds engine_radarbot_discard_steps_n.
                        alert.flag = discardByRoadName || (AppConfig.instance().getFlag("engine_radarbot_discard_by_steps") && firstDistance != -1 && stepCount > AppConfig.instance().getValue("engine_radarbot_discard_steps_n"));
                    }
                    i++;
                }
            } else {
                GPSTracker.resetRoadCompare(gPSTracker);
            }
            gPSTracker.routingRetryCount++;
        } catch (Exception e) {
            GPSTracker.resetRoadCompare(gPSTracker);
        }
        gPSTracker.routingDiscardInProgress = false;
    }
}
