package preferences.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The consent layer keeps its token, cache dates and the IABTCF_* keys in the app's default shared preferences,
 * where the IAB TCF expects other SDKs to read them.
 */
public final class PreferencesHelper {

    private PreferencesHelper() {
    }

    @SuppressWarnings("deprecation")
    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
