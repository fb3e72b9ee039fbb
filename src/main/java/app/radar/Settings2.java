package app.radar;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's settings: one shared instance, loaded from the "settings" preferences on first use
 * and written back by save(). A field shown on the settings screen is stored under that row's key.
 * The distance and speed tables are replaced by RadarDatabase with the loaded country's ones.
 */
public class Settings2 {
    /** Warning distances in the database's sub-unit; index 0 means a distance per speed. */
    public static int[] ALERT_DISTANCES = {0, 300, 500, 800, 1000};
    /** Distances of the permanent warning; index 0 means a distance per speed. */
    public static int[] PERMANENT_ALERT_DISTANCES = {0, 50, 100, 200};
    /** Speed limits the user can pick; index 0 means no limit. */
    public static int[] USER_SPEED_LIMITS = {0, 50, 80, 100, 120, 130};

    private static Settings2 instance;

    public boolean backgroundTracking;
    public boolean showMap;
    public int radarDisplayMode;
    public int screenMode;
    public boolean useOrientation;
    public boolean useVoiceTips;
    public int voiceId;
    public final int defaultVoiceId = 0;
    public boolean useSpeakerPhone;
    public boolean useHandFree;
    public boolean useSoundTips;
    public boolean useVibratorTips;
    /** Index into ALERT_DISTANCES. */
    public int alert1Distance;
    /** Index into PERMANENT_ALERT_DISTANCES. */
    public int permanentAlertDistance;
    public boolean speedLimitWarningEnable;
    public boolean silenceWarningDuringCall;
    public boolean gpsLostWarningEnable;
    /** Index into USER_SPEED_LIMITS. */
    public int userSpeedLimitEnable;
    public boolean userSpeedLimitWarningEnable;
    public boolean showOverlay;
    /** 0 automatic, 1 day, 2 night. */
    public int nightModeId;
    /** Index of the night colour; 0 is white. */
    public int nightColor;
    public boolean showTrafficIncidents;
    public boolean useFusedLocation;
    public boolean autoChangeCountry;
    public boolean autoUpdateEnabled;
    /** Index of the auto power off delay; 0 is off. */
    public int autoPowerOff;
    public int soundVolume;
    public boolean useTextForTTS;
    public boolean showTrafficCameras;
    public boolean fullSizeBubble;
    /** Whether the warnings of each radar type id are on. */
    public boolean[] radarEnabled = new boolean[32];
    public boolean pendingRefresh;
    public boolean alertsDisabled;

    public static synchronized Settings2 getInstance() {
        if (instance == null) {
            instance = new Settings2();
        }
        return instance;
    }

    Settings2() {
        SharedPreferences p = getPreferences();
        backgroundTracking = p.getBoolean("key_background_gps", true);
        showMap = p.getBoolean("key_mapa", true);
        radarDisplayMode = p.getInt("key_sistema_visualizacion", 0);
        screenMode = p.getInt("key_modo_pantalla", 0);
        useOrientation = p.getBoolean("key_avisos_sentido_marcha", true);
        useVoiceTips = p.getBoolean("key_avisos_voz", true);
        voiceId = p.getInt("key_voice", defaultVoiceId);
        useSpeakerPhone = p.getBoolean("key_use_phone_speaker", false);
        useHandFree = p.getBoolean("key_handsfree", false);
        useSoundTips = p.getBoolean("key_avisos_sonoros", true);
        useVibratorTips = p.getBoolean("key_avisos_vibrador", false);
        alert1Distance = p.getInt("key_dist_aviso1", 0);
        permanentAlertDistance = p.getInt("key_dist_aviso_permanente", 0);
        speedLimitWarningEnable = p.getBoolean("key_avisos_superar_limite", true);
        silenceWarningDuringCall = p.getBoolean("key_avisos_silenciar_llamada", true);
        gpsLostWarningEnable = p.getBoolean("key_avisos_perdida_gps", true);
        userSpeedLimitEnable = p.getInt("key_user_speeed_limit", 0);
        userSpeedLimitWarningEnable = p.getBoolean("key_user_speeed_limit_warning", false);
        showOverlay = p.getBoolean("key_show_overlay", false);
        nightModeId = p.getInt("key_settings_night_mode", 0);
        nightColor = p.getInt("key_settings_night_mode_color", 0);
        showTrafficIncidents = p.getBoolean("key_settings_traffic", false);
        useFusedLocation = p.getBoolean("key_settings_gps_fused", true);
        autoChangeCountry = p.getBoolean("key_settings_country_change_auto", true);
        // Splash reads this key directly.
        autoUpdateEnabled = p.getBoolean("m_bUpdateAuto", true);
        autoPowerOff = p.getInt("key_auto_power_off", 0);
        soundVolume = p.getInt("key_sound_volume", 0);
        useTextForTTS = p.getBoolean("key_play_tts_text", false);
        showTrafficCameras = p.getBoolean("key_show_traffic_cameras", true);
        fullSizeBubble = p.getBoolean("key_full_size_widget", false);
        for (int i = 0; i < radarEnabled.length; i++) {
            radarEnabled[i] = p.getBoolean("key_chk_radar_" + i, true);
        }
        pendingRefresh = p.getBoolean("pending_refresh", false);
        alertsDisabled = p.getBoolean("alerts_disabled", false);
    }

    public void save() {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putBoolean("key_background_gps", backgroundTracking);
        e.putBoolean("key_mapa", showMap);
        e.putInt("key_sistema_visualizacion", radarDisplayMode);
        e.putInt("key_modo_pantalla", screenMode);
        e.putBoolean("key_avisos_sentido_marcha", useOrientation);
        e.putBoolean("key_avisos_voz", useVoiceTips);
        e.putInt("key_voice", voiceId);
        e.putBoolean("key_use_phone_speaker", useSpeakerPhone);
        e.putBoolean("key_handsfree", useHandFree);
        e.putBoolean("key_avisos_sonoros", useSoundTips);
        e.putBoolean("key_avisos_vibrador", useVibratorTips);
        e.putInt("key_dist_aviso1", alert1Distance);
        e.putInt("key_dist_aviso_permanente", permanentAlertDistance);
        e.putBoolean("key_avisos_superar_limite", speedLimitWarningEnable);
        e.putBoolean("key_avisos_silenciar_llamada", silenceWarningDuringCall);
        e.putBoolean("key_avisos_perdida_gps", gpsLostWarningEnable);
        e.putInt("key_user_speeed_limit", userSpeedLimitEnable);
        e.putBoolean("key_user_speeed_limit_warning", userSpeedLimitWarningEnable);
        e.putBoolean("key_show_overlay", showOverlay);
        e.putInt("key_settings_night_mode", nightModeId);
        e.putInt("key_settings_night_mode_color", nightColor);
        e.putBoolean("key_settings_traffic", showTrafficIncidents);
        e.putBoolean("key_settings_gps_fused", useFusedLocation);
        e.putBoolean("key_settings_country_change_auto", autoChangeCountry);
        e.putBoolean("m_bUpdateAuto", autoUpdateEnabled);
        e.putInt("key_auto_power_off", autoPowerOff);
        e.putInt("key_sound_volume", soundVolume);
        e.putBoolean("key_play_tts_text", useTextForTTS);
        e.putBoolean("key_show_traffic_cameras", showTrafficCameras);
        e.putBoolean("key_full_size_widget", fullSizeBubble);
        for (int i = 0; i < radarEnabled.length; i++) {
            e.putBoolean("key_chk_radar_" + i, radarEnabled[i]);
        }
        e.putBoolean("pending_refresh", pendingRefresh);
        e.putBoolean("alerts_disabled", alertsDisabled);
        e.apply();
    }

    /** Gain for the warning sounds: 1 at the first volume step, half more at each further step. */
    public float getSoundAmplification() {
        return 1f + soundVolume / 2f;
    }

    /** The user's speed limit, 0 when none is set. */
    public int getSpeedLimit() {
        return USER_SPEED_LIMITS[userSpeedLimitEnable];
    }

    /** Code of the chosen country, "" until one is chosen. */
    public static String getCountry() {
        return getPreferences().getString("country", "");
    }

    public static void setCountry(String country) {
        getPreferences().edit().putString("country", country).apply();
    }

    public static SharedPreferences getPreferences() {
        return appContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void putStringList(SharedPreferences prefs, String key, List<String> values) {
        prefs.edit().putString(key, new JSONArray(values).toString()).apply();
    }

    public static void removeKey(SharedPreferences prefs, String key) {
        prefs.edit().remove(key).apply();
    }

    /** The Bluetooth devices picked for auto start, as stored by the settings screen. */
    public static List<BtDevice> getBluetoothDevices() {
        SharedPreferences prefs = getPreferences();
        List<String> names = getStringList(prefs, "bt_devices_name");
        List<String> aliases = getStringList(prefs, "bt_devices_alias");
        List<String> addresses = getStringList(prefs, "bt_devices_address");
        ArrayList<BtDevice> devices = new ArrayList<>(addresses.size());
        for (int i = 0; i < addresses.size(); i++) {
            BtDevice device = new BtDevice(names.get(i), addresses.get(i));
            device.alias = aliases.get(i);
            devices.add(device);
        }
        return devices;
    }

    private static List<String> getStringList(SharedPreferences prefs, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.isNull(i) ? null : array.getString(i));
            }
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }

    /**
     * The running application, taken from the framework so the settings can be read before
     * RadarApp has set its instance.
     */
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
