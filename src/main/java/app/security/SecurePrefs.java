package app.security;

import android.content.Context;
import android.content.SharedPreferences;

import app.radar.Analytics;

import com.bridemex.radarbot.RadarApp;

public class SecurePrefs {

    public static SharedPreferences prefs;

    /**
     * Built once and then cached. If creating the preferences throws, the error is logged and
     * plain private preferences named "rbs" are used instead, so the result is never null.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            try {
                e.z.a.b.a builder = new e.z.a.b.a(RadarApp.getAppContext(),
                    "_androidx_security_master_key_");
                builder.b(e.z.a.b.b_2.AES256_GCM);
                e.z.a.b masterKey = builder.a();
                SharedPreferences createdPrefs = e.z.a.a.a(
                    RadarApp.getAppContext(), "rbs", masterKey, e.z.a.a.c.AES256_SIV, e.z.a.a.d_2.AES256_GCM);
                prefs = createdPrefs;
            }
            catch (Exception e) {
                Analytics.logException(e);
                prefs = RadarApp.getAppContext().getSharedPreferences("rbs", Context.MODE_PRIVATE);
            }
        }
        return prefs;
    }
}
