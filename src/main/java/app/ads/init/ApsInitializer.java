/*
 * Checks the application key and stores its converted form on a shared l5 config. When a bundle is
 * given, it also writes a preference string based on the bundle's npa flag.
 */
package app.ads.init;

import android.content.Context;
import android.os.Bundle;

import e.v.k_2;

import f.a.a.a.f7;
import f.a.a.a.l5;
import f.a.a.a.x0;

import java.util.Objects;

public class ApsInitializer {

    public static void initialize(Context context, String key, Bundle bundle) {
        l5 config = x0.a.a.c;
        // Throws before the key is checked if the shared config has not been set up yet.
        Objects.requireNonNull(config);
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("Application Key must not be null or empty.");
        }
        config.a = f7.a(key);
        if (bundle != null) {
            bundle.getInt("gdpr", -1);
            boolean eu = bundle.getBoolean("npa");
            // An npa of true stores "0". False or a missing key (getBoolean returns false) stores
            // "1".
            k_2.a(context).edit().putString("aps_gdpr_pub_pref_li", eu ? "0" : "1").apply();
        }
    }
}
