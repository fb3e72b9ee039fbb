/*
 * Turns a failed Volley request into an ErrorInfo for the optional JSON callback. It logs the
 * error through RadarWebApi, then takes the HTTP status and, when the body is JSON, its "msg"
 * field as the message. A 777 status for a verified user also sets AppUtils.updateState and
 * PrefsHelper.featureGate. RadarWebApi.lastRequestTime is seeded if it is still zero.
 */
package app.radar;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.security.UserVerification;
import network.ErrorInfo;
import app.core.util.Logger;

import org.json.JSONObject;

public final class AlertErrorListener implements Response.ErrorListener {
    public final RadarWebApi.JsonCallback callback;

    public AlertErrorListener(RadarWebApi.JsonCallback jsonCallback) {
        this.callback = jsonCallback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        RadarWebApi.JsonCallback jsonCallback = this.callback;
        // -1 is the code reported when the error carries no network response.
        int i = -1;
        RadarWebApi.logRequestResult(error);
        NetworkResponse response = error.networkResponse;
        String localizedMessage = error.getLocalizedMessage();
        if (response != null) {
            i = response.statusCode;
            if (i == 777 && UserVerification.isVerified()) {
                AppUtils.updateState = UpdateState.DONT_UPDATE;
                PrefsHelper.featureGate = OverrideFeatureGate.INSTANCE;
            }
            try {
                // A body that fails to decode or parse keeps the Volley message; valid JSON
                // without "msg" gives an empty string from optString.
                localizedMessage = new JSONObject(new String(response.data, "utf-8")).optString("msg");
            } catch (Exception e) {
                // Se conserva el mensaje original del error
            }
        }
        ErrorInfo errorInfo = new ErrorInfo(i, localizedMessage);
        boolean debug = Logger.DEBUG;
        if (jsonCallback != null) {
            jsonCallback.onResult(null, errorInfo);
        }
        if (RadarWebApi.lastRequestTime == 0) {
            RadarWebApi.lastRequestTime = RadarWebApi.nextLicenseCheckTime();
        }
    }
}
