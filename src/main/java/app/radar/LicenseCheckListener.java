/*
 * Continues a license-bound web request once a device integrity token arrives. A failed token
 * request, result code 2, ends with a network error passed to the callback. Any other result adds
 * the token to the form. The request is then sent directly or routed through a license check whose
 * outcome RadarWebApi.RedirectingLicenseCheck handles.
 */
package app.radar;

import app.core.util.LicenseChecker;
import app.security.UserVerification;
import app.text.util.Helpers;
import com.bridemex.radarbot.RadarApp;
import network.DeviceId;
import network.ErrorInfo;

public final class LicenseCheckListener implements UserVerification.TokenListener
{
    public final RadarWebApi.FormParams params;
    public final int licenseType;
    public final String licenseKey;
    public final RadarWebApi.JsonCallback callback;

    public LicenseCheckListener(RadarWebApi.FormParams params, int licenseType, String licenseKey, RadarWebApi.JsonCallback callback) {
        this.params = params;
        this.licenseType = licenseType;
        this.licenseKey = licenseKey;
        this.callback = callback;
    }

    @Override
    public final void onTokenResult(String safetyNetToken, int resultCode)
    {
        RadarWebApi.FormParams params = this.params;
        int licenseType = this.licenseType;
        String licenseKey = this.licenseKey;
        RadarWebApi.JsonCallback callback = this.callback;

        // Result code 2 means the token request failed
        if (resultCode != 2)
        {
            params.put("", safetyNetToken);

            // The request goes out directly when the cached flag is TRUE, when no last request
            // time is stored (0), or when that time is still in the future; only a past, nonzero
            // time forces the license check.
            if(Boolean.TRUE.equals(RadarWebApi.cachedFlag) || ((RadarWebApi.lastRequestTime == 0L) || (System.currentTimeMillis() < RadarWebApi.lastRequestTime)))
            {
                RadarWebApi.sendPlainRequest(licenseType, licenseKey, params, callback);
                return;
            }

            // Resetting the time to 0 before the check means later calls take the direct path
            // unless something sets the time again.
            RadarWebApi.lastRequestTime = 0L;
            if(DebugFlags.enabled)
                Helpers.logConcat("sendRequestWithLicense: ", licenseKey, "LICENSE");
            LicenseChecker checker = new LicenseChecker(RadarApp.getAppContext(), AppUtils.publicKey, "", DeviceId.getDeviceId(RadarApp.getAppContext()), new RadarWebApi.RedirectingLicenseCheck(licenseType, licenseKey, params, callback));
            checker.checkLicense(new LicenseCallback());
            return;
        }

        // Only code 2 reaches this point; with a null callback the failure is dropped without
        // notice.
        if( resultCode == 2  && callback != null)
            callback.onResult(null, new ErrorInfo(-1, "Network error"));
    }
}
