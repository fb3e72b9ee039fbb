package app.radar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The gifts store: one flag per gift id in the "APP_FEATURES" preferences. No gift is granted
 * unless something grants it. featureGate decides whether a gated feature is unlocked.
 */
public final class PrefsHelper {

    /** Decides whether the feature or gift under a key is unlocked. */
    public interface FeatureGate {
        boolean isUnlocked(Context context, String key);
    }

    public static final PrefsHelper instance = new PrefsHelper();

    public static FeatureGate featureGate = AppFeatureChecker.INSTANCE;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("APP_FEATURES", Context.MODE_PRIVATE);
    }

    public boolean hasGift(Context context, String id) {
        return getPrefs(context).getBoolean(id, false);
    }

    /** Enters the gift in the store, not granted, if it is not there yet. */
    public static void requestGift(Context context, String id) {
        SharedPreferences prefs = getPrefs(context);
        if (!prefs.contains(id)) {
            prefs.edit().putBoolean(id, false).apply();
        }
    }

    /**
     * Grants the gift.
     * @return whether it was not granted before
     */
    public static boolean grantGift(Context context, String id) {
        boolean granted = instance.hasGift(context, id);
        setGift(context, id, true);
        return !granted;
    }

    /** Grants or takes back the gift; AppFeatureValueChangedMessage tells the open screens. */
    public static void setGift(Context context, String id, boolean granted) {
        getPrefs(context).edit().putBoolean(id, granted).apply();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("AppFeatureValueChangedMessage"));
    }
}
