package app.radar.state;

import android.content.SharedPreferences;

import app.radar.Settings2;

/**
 * Flags kept with the settings: actions shown only once, and vars set in one place and read in
 * another.
 */
public final class RunOnceHelper {

    public static SharedPreferences getPrefs() {
        return Settings2.getPreferences();
    }

    /**
     * Runs the action the first time this key is seen, and never again.
     * @return whether the action ran now
     */
    public static boolean runOnce(String key, Runnable action) {
        SharedPreferences prefs = getPrefs();
        if (prefs.getBoolean(key, false)) {
            return false;
        }
        prefs.edit().putBoolean(key, true).apply();
        action.run();
        return true;
    }

    public static void setVar(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static void deleteVar(String key) {
        getPrefs().edit().remove(key).apply();
    }
}
