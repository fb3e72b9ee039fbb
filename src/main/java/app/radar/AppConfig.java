package app.radar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.bridemex.radars_uk_free.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.bridemex.radarbot.GoProActivity;

import app.ads.InterstitialAd;
import app.image.ImageLoader;
import app.ui.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Remote config plus the analytics facade.
 *
 * Config values come from Firebase Remote Config with the bundled defaults
 * (res/xml/remote_config_defaults.xml), which hold every key the code reads. Events go to Firebase
 * Analytics and AppsFlyer, exceptions and keys to Crashlytics. The nested classes are the static
 * helpers under the names their callers use.
 */
public class AppConfig {

    public static final String TAG = "AppConfig";

    private static AppConfig instance;

    public final FirebaseRemoteConfig remoteConfig;

    private AppConfig(FirebaseRemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    /**
     * FirebaseApp must be initialized first (RadarApp.onCreate does it).
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            instance = new AppConfig(remoteConfig);
        }
        return instance;
    }

    public static AppConfig instance() {
        return getInstance();
    }

    // region Config values

    public boolean getBoolean(String key) {
        return remoteConfig.getBoolean(key);
    }

    public boolean isEnabled(String key) {
        return getBoolean(key);
    }

    public boolean getFlag(String key) {
        return getBoolean(key);
    }

    public String getString(String key) {
        return remoteConfig.getString(key);
    }

    public long getLong(String key) {
        return remoteConfig.getLong(key);
    }

    public long getValue(String key) {
        return getLong(key);
    }

    public double getDouble(String key) {
        return remoteConfig.getDouble(key);
    }

    /**
     * Whether this user is predicted to stop using the app (remote config "likely_churn").
     */
    public static boolean isLikelyChurn() {
        return getInstance().getBoolean("likely_churn");
    }

    // endregion

    // region Analytics

    /**
     * Logs an event. targets is a bit set of destinations: 1 = Firebase Analytics, 2 = AppsFlyer
     * (3 = both).
     */
    private static void sendEvent(Context context, String name, Bundle params, int targets) {
        if ((targets & 1) != 0) {
            FirebaseAnalytics.getInstance(context).logEvent(name, params);
        }
        if ((targets & 2) != 0) {
            Map<String, Object> values = new HashMap<>();
            if (params != null) {
                for (String key : params.keySet()) {
                    values.put(key, params.get(key));
                }
            }
            AppsFlyerLib.getInstance().logEvent(context, name, values);
        }
    }

    public static void recordException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public static void setCustomKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setCustomKey(String key, boolean value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setUserProperty(String name, String value) {
        FirebaseAnalytics.getInstance(FirebaseApp.getInstance().getApplicationContext()).setUserProperty(name, value);
    }

    // endregion

    // region Helpers

    private static boolean playServicesInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String format(String format, Object... args) {
        return String.format(format, args);
    }

    private static final Pattern TEMPLATE_PARAM = Pattern.compile("\\{([A-Za-z0-9_]+)\\}");

    // endregion

    public static class DataStore {
        public static boolean isServiceAvailable(Context context) {
            return playServicesInstalled(context);
        }

        public static boolean hasGoogleServices(Context context) {
            return playServicesInstalled(context);
        }

        public static void logEvent(Context context, String name) {
            sendEvent(context, name, null, 1);
        }

        public static void logUserEvent(Context context, String name, Bundle params, int targets) {
            sendEvent(context, name, params, targets);
        }

        public static void trackExperiment(Context context, String name, Bundle params, int targets) {
            sendEvent(context, name, params, targets);
        }

        /**
         * Lower-case form of a value sent as a user property (country and language codes).
         */
        public static String normalize(String value) {
            return value.toLowerCase(Locale.ROOT);
        }

        public static String format(String format, Object... args) {
            return AppConfig.format(format, args);
        }

        /**
         * Replaces each {name} in template with String.valueOf(params.get(name)). Placeholders
         * without a param stay as they are; a null template gives null.
         */
        public static String fillTemplate(String template, Map<String, Object> params) {
            if (template == null) return null;
            Matcher matcher = TEMPLATE_PARAM.matcher(template);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                String name = matcher.group(1);
                String value = params.containsKey(name) ? String.valueOf(params.get(name)) : matcher.group();
                matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
            }
            matcher.appendTail(sb);
            return sb.toString();
        }

        /**
         * The road cameras database of the current country (copied from the assets by RadarDatabase).
         */
        public static Dialog createDialog(Context context, InterstitialAd interstitialAd) {
            return EventManager.createGoPremiumDialog(context, interstitialAd);
        }

        public static String databasePath() {
            return AppUtils.filesPath + "road_cameras_v2.db";
        }

        /**
         * The cameras of one road of a state in the road cameras database, or all of them when
         * state is null; an empty list when the database cannot be read.
         */
        public static List<ImageLoader> loadCameras(String state, String road) {
            List<ImageLoader> cameras = new ArrayList<>();
            SQLiteDatabase db;
            try {
                db = SQLiteDatabase.openDatabase(databasePath(), null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception e) {
                return cameras;
            }
            String columns = "SELECT id_incidence, url, source, latitude, longitude FROM Cameras";
            try (Cursor cursor = state == null ? db.rawQuery(columns, null)
                    : db.rawQuery(columns + " WHERE State==? AND Road==?", new String[]{state, String.valueOf(road)})) {
                while (cursor.moveToNext()) {
                    ImageLoader camera = new ImageLoader();
                    camera.id_incidence = cursor.getString(0);
                    camera.url = cursor.getString(1);
                    camera.source = cursor.getString(2);
                    camera.latitude = cursor.getDouble(3);
                    camera.longitude = cursor.getDouble(4);
                    cameras.add(camera);
                }
            } finally {
                db.close();
            }
            return cameras;
        }
    }

    public static class Events {
        public static void logEvent(Context context, String name) {
            sendEvent(context, name, null, 1);
        }

        public static void logEvent(Context context, String name, Bundle params, int targets) {
            sendEvent(context, name, params, targets);
        }

        public static void track(Context context, String name) {
            sendEvent(context, name, null, 1);
        }
    }

    public static class EventManager {
        public static void logEvent(Context context, String name) {
            sendEvent(context, name, null, 1);
        }

        public static void logEventWithParams(Context context, String name, Bundle params, int targets) {
            sendEvent(context, name, params, targets);
        }

        /**
         * Offers the full version: its button opens the store screen; "no thanks" shows the
         * interstitial, when one is loaded.
         */
        public static Dialog createGoPremiumDialog(final Context context, final InterstitialAd interstitialAd) {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
            builder.setTitle(R.string.get_pro_gopro);
            builder.setMessage(R.string.go_premium_text);
            builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.pro_upgrade_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent(context, GoProActivity.class));
                }
            });
            builder.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.no_thanks, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (interstitialAd != null && interstitialAd.loaded)
                        interstitialAd.show();
                }
            });
            return new CustomAlertDialog(builder);
        }
    }

    public static class Shared {
        public static void logEvent(Context context, String name) {
            sendEvent(context, name, null, 1);
        }

        /**
         * Fills format (for example R.string.voice_rb_format) with the sound name and voice variant.
         */
        public static String buildResourceName(String format, String name, int variant) {
            return AppConfig.format(format, name, variant);
        }
    }

    public static class Strings {
        public static String format(String format, Object[] args) {
            return AppConfig.format(format, args);
        }

        /**
         * The app's decoder for hidden (encoded) strings. Hidden strings stay hidden here: no
         * decoder is written, and the encoded literal is handed back unchanged.
         */
        public static String lookup(String encoded) {
            return encoded;
        }
    }

    public static class Helpers {
        public static void sendEventWithCategory(Context context, String name, Bundle params, int targets) {
            sendEvent(context, name, params, targets);
        }

        /**
         * Records the response id of the ad just shown, so a crash report names the ad on screen.
         */
        public static void notifyAdChange(Context context, String responseId) {
            setCustomKey("ad_response_id", String.valueOf(responseId));
        }
    }

    public static class Helper {
        public static void trackEvent(Context context, String name, Bundle params, int targets) {
            sendEvent(context, name, params, targets);
        }

        public static String format(String format, Object... args) {
            return AppConfig.format(format, args);
        }
    }

    public static class Companion {
        public static boolean isPlayServicesAvailable(Context context) {
            return playServicesInstalled(context);
        }
    }
}
