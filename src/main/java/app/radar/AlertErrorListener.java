package app.radar;

import app.security.UserVerification;
import network.ErrorInfo;
import app.core.util.Logger;

import org.json.JSONObject;

/**
 * Turns a failed request into an ErrorInfo for the callback. The code stays -1 when the error
 * carries no response.
 */
public final class AlertErrorListener implements f.b.d.q.a {
    public final RadarWebApi.JsonCallback callback;

    public AlertErrorListener(RadarWebApi.JsonCallback jsonCallback) {
        this.callback = jsonCallback;
    }

    @Override
    public final void onErrorResponse(f.b.d.u error) {
        RadarWebApi.JsonCallback jsonCallback = this.callback;
        int i = -1;
        RadarWebApi.logRequestResult(error);
        f.b.d.l_2 response = error.i;
        String localizedMessage = error.getLocalizedMessage();
        if (response != null) {
            i = response.a;
            // Status 777 changes the error mode and feature gate, but only for a verified user.
            if (i == 777 && UserVerification.isVerified()) {
                AppUtils.errorMode = ErrorMode.INSTANCE;
                PrefsHelper.FeatureGate = FeatureState.INSTANCE;
            }
            try {
                // A JSON body with "msg" replaces the message. If the body has no "msg", the
                // message becomes empty. If the body is not JSON, the original message is kept.
                localizedMessage = new JSONObject(new String(response.b, "utf-8")).optString("msg");
            } catch (Exception e) {
                // Se conserva el mensaje original del error
            }
        }
        ErrorInfo errorInfo = new ErrorInfo(i, localizedMessage);
        boolean debug = Logger.DEBUG;
        if (jsonCallback != null) {
            jsonCallback.onResult(null, errorInfo);
        }
        // Set only while still 0, so later errors do not move it.
        if (RadarWebApi.lastRequestTime == 0) {
            RadarWebApi.lastRequestTime = RadarWebApi.nextLicenseCheckTime();
        }
    }
}
