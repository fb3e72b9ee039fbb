/*
 * Lazily builds one shared preferences store named "rbs". It uses EncryptedSharedPreferences, with
 * AES256-SIV keys and AES256-GCM values under a master key, and falls back to plain private
 * SharedPreferences if that fails.
 */
package app.security;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import app.radar.AppConfig;

import com.bridemex.radarbot.RadarApp;

public class SecurePrefs {

    public static SharedPreferences prefs;

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            try {
                MasterKey.Builder builder = new MasterKey.Builder(RadarApp.getAppContext(),
                    "_androidx_security_master_key_");
                builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
                MasterKey masterKey = builder.build();
                SharedPreferences createdPrefs = EncryptedSharedPreferences.create(
                    RadarApp.getAppContext(), "rbs", masterKey, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                prefs = createdPrefs;
            }
            catch (Exception e) {
                AppConfig.recordException(e);
                // Once this plain store is assigned, prefs is no longer null, so later calls reuse
                // it for the rest of the process.
                prefs = RadarApp.getAppContext().getSharedPreferences("rbs", Context.MODE_PRIVATE);
            }
        }
        return prefs;
    }
}
