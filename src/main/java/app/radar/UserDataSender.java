/*
 * Given an app instance id string, posts a user report to ws_user.php. The report holds the run
 * count, premium flag, locale, time-zone offset, AppsFlyer id and store name. It also holds
 * location and account email when these are available. INSTANCE gives a shared instance to pass
 * wherever a Consumer is expected.
 */
package app.radar;

import android.content.Context;
import android.location.Location;

import com.appsflyer.AppsFlyerLib;
import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radarbot.RadarApp;

import androidx.core.util.Consumer;

import app.consent.ConsentFlow;
import app.login.Account;

import java.util.Locale;

public final class UserDataSender implements Consumer {

    public static final UserDataSender INSTANCE = new UserDataSender();

    @Override
    public final void accept(Object appInstanceId) {
        String appInstanceId2 = (String) appInstanceId;
        Context context = RadarApp.getAppContext();
        // A run count that was never stored is sent as 0.
        int appRunCount = Settings2.getPreferences().getInt("app_run_count", 0);
        boolean isPremium = !AppUtils.license.isFree();
        RadarWebApi.FormParams formParams = RadarWebApi.baseParams();
        // The coordinates start at 0.0 and are replaced only when geolocation consent is granted
        // and the tracker has a last fix. Because of this, latitud and longitud are always present
        // in the form.
        formParams.put("latitud", RadarWebApi.formatCoordinate(0.0d));
        formParams.put("longitud", RadarWebApi.formatCoordinate(0.0d));
        if (ConsentFlow.isPurposeGranted("geolocation_data")) {
            GPSTracker tracker = GPSTracker.instance;
            if (tracker != null) {
                Location lastLocation = tracker.lastLocation;
                if (lastLocation != null) {
                    formParams.put("latitud", RadarWebApi.formatCoordinate(lastLocation.getLatitude()));
                    formParams.put("longitud", RadarWebApi.formatCoordinate(lastLocation.getLongitude()));
                }
            }
        }
        formParams.put("os", String.valueOf(0));
        formParams.put("id_firebase", appInstanceId2);
        formParams.put("locale", Locale.getDefault().toString());
        formParams.put("app_run_count", String.valueOf(appRunCount));
        formParams.put("premium", RadarWebApi.toFlagString(isPremium));
        formParams.put("user_status", String.valueOf(0));
        formParams.put("gmt", String.valueOf(AppUtils.getTimeZoneOffset()));
        Account acc = Account.getCurrent();
        if (acc != null) {
            // The email field is added only when the account data yields a non-null email.
            String str = acc.data.optString("email", null);
            if (str != null) {
                formParams.put("email", str);
            }
        }
        formParams.put("afid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        formParams.put("store", "google");
        // A response callback is passed only when DebugFlags.enabled is set; otherwise the post is
        // made with a null callback.
        if (DebugFlags.enabled) {
            RadarWebApi.postToServer(RadarWebApi.buildUrl("ws_user.php"), formParams, UserCallback.INSTANCE);
        } else {
            RadarWebApi.postToServer(RadarWebApi.buildUrl("ws_user.php"), formParams, null);
        }
    }
}
