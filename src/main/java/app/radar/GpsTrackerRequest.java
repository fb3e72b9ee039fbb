/*
 * Volley string request that differs from StringRequest only by reporting IMMEDIATE priority, so
 * the queue dispatches it ahead of queued requests of lower priority.
 */
package app.radar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bridemex.radarbot.GPSTracker;

public class GpsTrackerRequest extends StringRequest {
    public GpsTrackerRequest(GPSTracker tracker, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.IMMEDIATE;
    }
}
