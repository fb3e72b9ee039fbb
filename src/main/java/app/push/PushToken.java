/*
 * Caches the push token and hands it to AppsFlyer. fetchToken returns a cached token at once.
 * Otherwise it asks Firebase Messaging, and TokenListener passes the result to TokenConsumer,
 * which stores non-empty tokens before calling the caller's consumer.
 */
package app.push;

import androidx.core.util.Consumer;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bridemex.radarbot.RadarApp;

import app.core.util.Logger;
import app.radar.DebugFlags;

public class PushToken {

    static public final String TAG = "c";

    static public String token;

    static public void fetchToken(Consumer<String> consumer) {

        String stored = token;
        if (stored == null) {
            FirebaseMessaging
                    .getInstance()
                    .getToken()
                    .addOnCompleteListener(new TokenListener(new TokenConsumer(consumer)));
        } else {
            // A null consumer is allowed; when nothing is cached, the fetch still runs and stores
            // the token.
            if (consumer != null) {
                consumer.accept(stored);
            }
        }
    }

    /**
     * Stores the push token and hands it to AppsFlyer.
     */
    static public void storeToken(String newToken) {
        if (DebugFlags.enabled) { Logger.debug(TAG, "Firebase Token = " + newToken); }
        token = newToken;
        AppsFlyerLib.getInstance().updateServerUninstallToken(RadarApp.getAppContext(), newToken);
        AppsFlyerLib.getInstance().setCustomerUserId(newToken);
    }

}
