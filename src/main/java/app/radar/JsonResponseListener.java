package app.radar;

import com.android.volley.Response;

import network.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a web-service answer to the callback as JSON. An answer that is not a JSON object reaches
 * the callback as an error (code -1) with no JSON.
 */
public final class JsonResponseListener implements Response.Listener<String> {
    public final RadarWebApi.JsonCallback callback;

    public JsonResponseListener(RadarWebApi.JsonCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String response) {
        RadarWebApi.logRequestResult(null);
        JSONObject json = null;
        ErrorInfo errorInfo = null;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            errorInfo = new ErrorInfo(-1, e.getLocalizedMessage());
        }
        if (callback != null) {
            callback.onResult(json, errorInfo);
        }
        // As after an error: the next licence check is due 10-15 minutes from the first answer.
        if (RadarWebApi.lastRequestTime == 0) {
            RadarWebApi.lastRequestTime = RadarWebApi.nextLicenseCheckTime();
        }
    }
}
