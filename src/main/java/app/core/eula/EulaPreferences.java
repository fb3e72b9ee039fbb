package app.core.eula;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Where the acceptance of the licence agreement is kept: the default preferences, key
 * "it_eula_accepted" (and "it_eula_version", the agreement's version it was accepted for).
 */
public final class EulaPreferences
{
    public final SharedPreferences preferences;

    private EulaPreferences(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static EulaPreferences get(Context context) {
        return new EulaPreferences(context);
    }

    public boolean isAccepted() {
        return this.preferences.getBoolean("it_eula_accepted", false);
    }

    public void setAccepted() {
        this.preferences.edit().putBoolean("it_eula_accepted", true).apply();
    }
}
