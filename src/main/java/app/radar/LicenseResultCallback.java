package app.radar;

import network.ErrorInfo;

import org.json.JSONObject;

/**
 * The answer to a request that carried the licensing service's signed answer (x, h): the web
 * service judges it, and its answer goes on to the request's own callback.
 */
public final class LicenseResultCallback implements RadarWebApi.JsonCallback {
    public final RadarWebApi.RedirectingLicenseCheck check;
    public final int responseCode;
    public final String signedData;
    public final String signature;

    public LicenseResultCallback(RadarWebApi.RedirectingLicenseCheck check, int responseCode, String signedData, String signature) {
        this.check = check;
        this.responseCode = responseCode;
        this.signedData = signedData;
        this.signature = signature;
    }

    @Override
    public final void onResult(JSONObject response, ErrorInfo errorInfo) {
        if (check.listener != null) {
            check.listener.onResult(response, errorInfo);
        }
    }
}
