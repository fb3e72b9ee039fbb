package com.bridemex.radarbot;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.location.Location;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridemex.radars_uk_free.R;
import com.renroren.ui.overlay.OverlayService;
import com.bridemex.radarbot.watchconnlibrary.WatchConn;
import com.bridemex.radarbot.watchconnlibrary.WatchConnListener;

import app.alert.AlertRenderer;
import app.alert.RadarAlert;
import app.alert.RadarDatabase;
import app.core.util.Logger;
import app.location.CoreLocationTracker;
import app.location.GpsUtils;
import app.location.LocationTracker;
import app.overlay.OverlayWidget;
import app.consent.ConsentFlow;
import app.radar.AppConfig;
import app.radar.AppUtils;
import app.radar.BaseActivity;
import app.radar.DebugFlags;
import app.radar.GpsMonitorTask;
import app.radar.PrefsHelper;
import app.radar.RadarAlertDialog;
import app.radar.RadarMapFragment;
import app.radar.RadarWebApi;
import app.radar.Settings2;
import app.sound.RawSound;
import app.sound.Sound;
import app.sound.SoundPlayer;
import app.sound.TtsSound;
import network.ErrorInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tracking service: follows the location, finds the nearest radar ahead in the radar database,
 * warns by sound, voice, vibration and the radar dialog, and broadcasts the GPS* local messages
 * the screens listen to. RadarApp binds it and calls startTracking.
 */
public class GPSTracker extends Service implements LifecycleOwner, LocationTracker.LocationListener {
    public static final String TAG = "GPSTracker";
    /** Radars further than this (metres) are not considered for the nearest radar. */
    public static final double SEARCH_DISTANCE = 5000;
    /** Speed (m/s, 20 km/h) from which the driver counts as driving. */
    public static final float DRIVING_SPEED = 5.55556F;
    public static final int NOTIFICATION_ID = 1001;
    /** The user alerts around are asked again after this time. */
    public static final long ALERTS_REFRESH_MILLIS = 5 * 60 * 1000;
    /** The fixes collected go to RadarWebApi.uploadLocationData by this many, and the rest when tracking stops. */
    public static final int UPLOAD_FIXES = 30;

    public static GPSTracker instance;
    public static LocationTracker locationTracker;
    public static String countryCode;
    public static boolean gpsEnabled;
    public static boolean started;
    public static long lastLocationMillis;
    public static long serviceStartMillis;
    public static boolean gpsLostWarningEnabled;
    public static boolean finishTripAlertShown;
    public static boolean autoCloseArmed;

    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public final IBinder binder = new LocalBinder();
    public Handler handler;

    public Location lastLocation;
    /** Fixes not yet uploaded: a JSON array of {lat, lon, time, speed, bearing, accuracy}. */
    public JSONArray pendingFixes = new JSONArray();
    public float calculatedSpeed;
    public int gpsStatus = 1;
    public boolean tripStarted;
    public boolean paused;
    public boolean tracking;

    /** Nearest radar ahead and its distance in metres (-1 when there is none). */
    public RadarAlert currentAlert;
    public double currentDistance = -1;
    /** The radar being warned about, until it is passed. */
    public RadarAlert warnedAlert;
    /** The radar whose final warning was given. */
    public RadarAlert finalWarnedAlert;
    public boolean readyForWarning = true;
    public long lastSpeedWarningMillis;
    public long lastUserSpeedWarningMillis;
    public ErrorInfo lastError;
    public long lastAlertsRequestMillis;

    public boolean inCarMode;
    public long lastSpeakMillis;
    public long lastAlertTimeMillis;
    public final Object autoPowerOffLock = new Object();
    public Timer autoPowerOffTimer;
    public Timer monitorTimer;
    public final InactivityNotifier inactivityNotifier = new InactivityNotifier();
    public boolean gpsRecoveryPending;

    public ArrayList<RadarAlert> routingRadars = new ArrayList<>();
    public int routingRetryCount;
    public boolean routingDiscardInProgress;

    public float soundAmplification = 1.0f;
    public int playingPriority = -1;
    public SoundPlayer currentPlayer;

    public OverlayWidget overlayWidget;

    /** The watch companion: gets what the driver sees while a watch with the app is connected. */
    public WatchConn watchConn;
    public final WatchConnListener watchListener = new WatchConnListener() {
        @Override
        public void onWatchConnected(WatchConn wc) {
            // Asks the watch to open its app
            wc.setOpenApp();
        }

        @Override
        public void onWatchDisconnected(WatchConn wc) {
        }
    };

    public class LocalBinder extends Binder {
        public GPSTracker getTracker() {
            return GPSTracker.this;
        }
    }

    /**
     * Reminds the driver, after delayMillis without moving in the background, that tracking is
     * still on.
     */
    public class InactivityNotifier {
        public final Object lock = new Object();
        public Timer timer;
        public long delayMillis = 30 * 60 * 1000;

        public void cancelTimer() {
            synchronized (lock) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        }

        public void notifyInactive() {
            synchronized (lock) {
                timer = null;
            }
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.notify(NOTIFICATION_ID + 1, buildNotification(getString(R.string.inactive_notification_message)));
            }
        }
    }

    /** Link from the overlay widget back to this service. */
    public static class OverlayCallback extends OverlayWidget.TrackerHolder {
        public final GPSTracker tracker;

        public OverlayCallback(GPSTracker tracker) {
            this.tracker = tracker;
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    // ===========================================================================
    // region Service
    // ===========================================================================

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        countryCode = AppUtils.currentCountry;
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTracking();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopTracking();
        stopOverlay();
        if (AppUtils.radarDialog != null) AppUtils.radarDialog.dismissIfShowing();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        if (instance == this) instance = null;
        super.onDestroy();
    }

    // endregion

    // ===========================================================================
    // region Tracking
    // ===========================================================================

    public void startTracking() {
        if (tracking) return;
        tracking = true;
        if (DebugFlags.enabled) Logger.debug(TAG, "startTracking");
        startForegroundNotification();

        long now = System.currentTimeMillis();
        serviceStartMillis = now;
        lastLocationMillis = now;
        lastSpeakMillis = now;
        lastAlertTimeMillis = now;
        gpsLostWarningEnabled = true;

        if (locationTracker == null) {
            locationTracker = Settings2.getInstance().useFusedLocation && AppConfig.DataStore.hasGoogleServices(this)
                    ? new GpsUtils(this) : new CoreLocationTracker(this);
        }
        locationTracker.listener = this;
        gpsEnabled = locationTracker.isProviderEnabled("gps");
        locationTracker.start();

        monitorTimer = new Timer("gps_monitor");
        monitorTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new GpsMonitorTask(GPSTracker.this));
            }
        }, 10000, 10000);

        watchConn = WatchConn.getConnection(getApplicationContext());
        WatchConn.addListener(watchListener);
        if (watchConn.isConnected()) watchListener.onWatchConnected(watchConn);
        else watchConn.checkConnectivity();

        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ServiceStartedMessage"));
    }

    public void stopTracking() {
        if (!tracking) return;
        tracking = false;
        uploadFixes();
        if (locationTracker != null) {
            locationTracker.stop();
            locationTracker.listener = null;
            locationTracker = null;
        }
        if (monitorTimer != null) {
            monitorTimer.cancel();
            monitorTimer = null;
        }
        cancelAutoPowerOff();
        inactivityNotifier.cancelTimer();
        stopSounds();
        WatchConn.removeListener(watchListener);
        stopForeground(true);
    }

    public void startForegroundNotification() {
        try {
            startForeground(NOTIFICATION_ID, buildNotification(getString(R.string.tracking_notification_message)));
        } catch (Exception e) {
            if (DebugFlags.enabled) Logger.debug(TAG, "startForeground: " + e);
        }
    }

    public Notification buildNotification(String text) {
        String channelId = "tracking";
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true);
        if (open != null) {
            builder.setContentIntent(android.app.PendingIntent.getActivity(this, 0, open, android.app.PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    /**
     * Stops acting on locations (for a database load or a sound test). With stopSounds set, the
     * sounds playing now are stopped too.
     */
    public void pauseGps(boolean stopSounds) {
        paused = true;
        if (stopSounds) stopSounds();
    }

    public void resumeGps() {
        paused = false;
    }

    /** Forgets the alert state, for instance after a country change. */
    public void resetState() {
        closeAlert();
        currentAlert = null;
        currentDistance = -1;
        countryCode = AppUtils.currentCountry;
        for (RadarAlert alert : RadarDatabase.getInstance().activeRadars) {
            alert.notified = false;
        }
        paused = false;
    }

    /** Applies a new database or settings at once, from the last location. */
    public void reload() {
        resetState();
        if (lastLocation != null) processLocation(lastLocation);
    }

    /** Takes the last known fix when none has arrived yet, and tells the screens. */
    public void refreshLastLocation() {
        if (lastLocation == null && locationTracker != null) {
            lastLocation = locationTracker.getLocation();
        }
        if (lastLocation != null) sendLocation(lastLocation);
    }

    /**
     * Asks the web service for the user alerts around the last location (ws_get_alerts.php); the
     * answer fills the database's dynamic radars and the driver's own alerts.
     */
    public void reloadAlerts() {
        Location location = lastLocation;
        if (location == null) return;
        lastAlertsRequestMillis = System.currentTimeMillis();
        RadarWebApi.postToServer(RadarWebApi.buildUrl("ws_get_alerts.php"),
                RadarWebApi.locationParams(location.getLatitude(), location.getLongitude()),
                new RadarWebApi.JsonCallback() {
                    @Override
                    public void onResult(JSONObject response, ErrorInfo errorInfo) {
                        onAlertsLoaded(response, errorInfo);
                    }
                });
    }

    public void onAlertsLoaded(JSONObject response, ErrorInfo errorInfo) {
        lastError = errorInfo;
        if (errorInfo == null && response != null) {
            ArrayList<RadarAlert> alerts = new ArrayList<>();
            ArrayList<RadarAlert> mine = new ArrayList<>();
            JSONArray list = response.optJSONArray("alerts");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                try {
                    RadarAlert alert = new RadarAlert(item.getInt("id_alerta"), item.getInt("tipo_alerta"), item.getString("tiempo"),
                            item.optString("texto", null), item.getDouble("latitud"), item.getDouble("longitud"));
                    alert.okCount = item.optInt("ok");
                    alert.koCount = item.optInt("ko");
                    alerts.add(alert);
                    if (item.optInt("mine") == 1) mine.add(alert);
                } catch (Exception e) {
                    if (DebugFlags.enabled) Logger.debug(TAG, "bad alert: " + item);
                }
            }
            RadarDatabase db = RadarDatabase.getInstance();
            db.setSpeedCameras(mine);
            db.setDynamicRadars(alerts);
        }
        Intent intent = new Intent("GPSUserAlertsUpdatedMessage");
        if (errorInfo != null) intent.putExtra("error", errorInfo);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void requestAlertsRefresh() {
        reloadAlerts();
    }

    public static void resetRoadCompare(GPSTracker tracker) {
        tracker.routingRadars.clear();
    }

    public boolean isAppVisible() {
        return !RadarApp.inBackground;
    }

    public void onLocationChanged(LocationTracker source, Location location) {
        long now = System.currentTimeMillis();
        boolean firstFix = !tripStarted;
        Location previous = lastLocation;
        if (previous != null && location.getTime() > previous.getTime()) {
            calculatedSpeed = previous.distanceTo(location) * 1000f / (location.getTime() - previous.getTime());
        }
        lastLocation = location;
        lastLocationMillis = now;
        serviceStartMillis = now;
        started = true;
        gpsLostWarningEnabled = true;
        gpsRecoveryPending = false;
        if (speedOf(location) >= DRIVING_SPEED) {
            tripStarted = true;
            lastSpeakMillis = now;
            // Driving: the end of this trip offers the finish-trip dialog (GpsMonitorTask)
            finishTripAlertShown = true;
        }
        setGpsStatus(2);
        sendLocation(location);
        collectFix(location);
        if (now - lastAlertsRequestMillis > ALERTS_REFRESH_MILLIS) reloadAlerts();
        if (!paused) processLocation(location);
        // The map tab follows each fix; the first one of a trip (tripStarted cleared) lays its markers out again
        RadarMapFragment map = RadarMapFragment.instance;
        if (map != null && map.getView() != null) map.updateNearest(location, firstFix, currentAlert);
        tripStarted = true;
    }

    /** Keeps the fix for the location-data upload while the user consents to it; every UPLOAD_FIXES fixes they are sent. */
    public void collectFix(Location location) {
        if (!ConsentFlow.isPurposeGranted("geolocation_data")) return;
        try {
            pendingFixes.put(new JSONObject().put("lat", location.getLatitude()).put("lon", location.getLongitude())
                    .put("time", location.getTime()).put("speed", location.getSpeed())
                    .put("bearing", location.getBearing()).put("accuracy", location.getAccuracy()));
        } catch (JSONException e) {
            return;
        }
        if (pendingFixes.length() >= UPLOAD_FIXES) uploadFixes();
    }

    /** Hands the collected fixes to RadarWebApi.uploadLocationData, which sends them only with the user's consent. */
    public void uploadFixes() {
        if (pendingFixes.length() == 0) return;
        RadarWebApi.uploadLocationData(pendingFixes.toString(), null);
        pendingFixes = new JSONArray();
    }

    public void sendLocation(Location location) {
        Intent intent = new Intent(RadarApp.inBackground ? "GPSLocationBackgroundUpdateMessage" : "GPSLocationUpdateMessage");
        intent.putExtra("GPSLocationExtra", location);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** 2 = fix available, 1 = lost. Screens get GPSStatusUpdateMessage on each change. */
    public void setGpsStatus(int status) {
        if (status == gpsStatus) return;
        gpsStatus = status;
        Intent intent = new Intent("GPSStatusUpdateMessage");
        intent.putExtra("GPSStatusExtra", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public float speedOf(Location location) {
        return location.hasSpeed() ? location.getSpeed() : calculatedSpeed;
    }

    // endregion

    // ===========================================================================
    // region Warnings
    // ===========================================================================

    /** Finds the nearest radar ahead and applies the warning rules to it. */
    public void processLocation(Location location) {
        RadarDatabase db = RadarDatabase.getInstance();
        Settings2 settings = Settings2.getInstance();

        RadarAlert nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (RadarAlert alert : db.activeRadars) {
            double distance = alert.distanceTo(location);
            // A radar left far enough behind may warn again next time
            if (alert.notified && alert != warnedAlert && distance * db.subunitDistanceFactor > 2 * warningDistance(alert)) {
                alert.notified = false;
            }
            if (!alert.enabled || distance > SEARCH_DISTANCE || !isTypeEnabled(alert, settings)) continue;
            if (!isAhead(alert, location, distance)) continue;
            if (distance < nearestDistance) {
                nearest = alert;
                nearestDistance = distance;
            }
        }
        currentAlert = nearest;
        currentDistance = nearest != null ? nearestDistance : -1;

        // The warned radar is passed once it is no longer the nearest one ahead
        if (warnedAlert != null && warnedAlert != nearest) {
            closeAlert();
        }

        int speed = (int) db.convertSpeed(speedOf(location));
        if (nearest != null && isWithinWarningDistance(nearest, nearestDistance)) {
            int distance = (int) (nearestDistance * db.subunitDistanceFactor);
            if (!nearest.notified && readyForWarning) {
                nearest.notified = true;
                warnedAlert = nearest;
                lastAlertTimeMillis = System.currentTimeMillis();
                warn(nearest);
            }
            if (warnedAlert == nearest) {
                updateAlert(nearest, speed, distance);
                // Final (permanent) warning at the distance chosen in the settings
                int finalIndex = settings.permanentAlertDistance;
                if (finalWarnedAlert != nearest && finalIndex > 0 && finalIndex < Settings2.PERMANENT_ALERT_DISTANCES.length
                        && distance <= Settings2.PERMANENT_ALERT_DISTANCES[finalIndex]) {
                    finalWarnedAlert = nearest;
                    if (settings.useSoundTips) playWarningSound(R.raw.beep_prox);
                }
                // Over the radar's limit: once the beep or voice playing has ended, so that it is neither dropped nor cuts them off
                if (settings.speedLimitWarningEnable && nearest.speed != 0 && speed > nearest.speed
                        && System.currentTimeMillis() - lastSpeedWarningMillis > 10000 && (currentPlayer == null || currentPlayer.released)) {
                    lastSpeedWarningMillis = System.currentTimeMillis();
                    playWarningSound(R.raw.radar_speed_limit_warning);
                }
            }
        }

        // Over the driver's own limit
        int userLimit = (int) settings.getSpeedLimit();
        if (settings.userSpeedLimitWarningEnable && userLimit != 0 && speed > userLimit
                && System.currentTimeMillis() - lastUserSpeedWarningMillis > 30000) {
            lastUserSpeedWarningMillis = System.currentTimeMillis();
            playWarningSound(R.raw.road_speed_limit_warning);
        }

        sendToWatch(speed, nearest, nearestDistance);
    }

    public boolean isTypeEnabled(RadarAlert alert, Settings2 settings) {
        boolean[] enabled = settings.radarEnabled;
        return alert.category == 11 || enabled == null || alert.category < 0 || alert.category >= enabled.length || enabled[alert.category];
    }

    /**
     * Ahead = within 60 degrees of the direction of travel. Without a direction (standing still), or
     * with "only radars in the driving direction" off, every radar counts.
     */
    public boolean isAhead(RadarAlert alert, Location location, double distance) {
        if (!Settings2.getInstance().useOrientation || !location.hasBearing() || speedOf(location) < 1.0f || distance < 1) return true;
        float diff = Math.abs(location.bearingTo(alert.location) - location.getBearing()) % 360;
        if (diff > 180) diff = 360 - diff;
        return diff <= 60;
    }

    /**
     * Warning distance in distance subunits: the alert distance chosen in the settings, or with the
     * "variable" option (index 0) the radar's own distance for its speed.
     */
    public int warningDistance(RadarAlert alert) {
        int index = Settings2.getInstance().alert1Distance;
        if (index > 0 && index < Settings2.ALERT_DISTANCES.length) {
            return Settings2.ALERT_DISTANCES[index];
        }
        return alert.getSpeedLimit();
    }

    /** distance in metres. */
    public boolean isWithinWarningDistance(RadarAlert alert, double distance) {
        return distance * RadarDatabase.getInstance().subunitDistanceFactor <= warningDistance(alert);
    }

    /** First warning for a radar: beep, voice, vibration and the radar dialog. */
    public void warn(RadarAlert alert) {
        Settings2 settings = Settings2.getInstance();
        if (DebugFlags.enabled) Logger.debug(TAG, "warn: " + alert.getDescription());
        cancelAutoPowerOff();
        if (settings.useSoundTips) playWarningSound(R.raw.beep_prox);
        if (settings.useVoiceTips) playLocution(alert.getDescription());
        if (settings.useVibratorTips) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(500);
            if (watchConn != null && watchConn.isConnected()) watchConn.vibrate(500);
        }
    }

    /** Sends the alert's distance and speed to the screens and shows it in the radar dialog. */
    public void updateAlert(RadarAlert alert, int speed, int distance) {
        Intent intent = new Intent("GPSUpdateAlertMessage");
        intent.putExtra("distance", distance);
        intent.putExtra("speed", speed);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        showRadarDialog(alert, speed, distance);
    }

    /** The radar dialog needs a window: it shows over the activity in front, if any. */
    public void showRadarDialog(RadarAlert alert, int speed, int distance) {
        BaseActivity activity = BaseActivity.getActivity();
        if (activity == null || activity.isActivityDestroyed() || RadarApp.inBackground) return;
        if (AppUtils.radarDialog == null || AppUtils.radarDialog.getOwnerActivity() != activity) {
            if (AppUtils.radarDialog != null) AppUtils.radarDialog.dismissIfShowing();
            AppUtils.radarDialog = new RadarAlertDialog(activity);
            AppUtils.radarDialog.setOwnerActivity(activity);
        }
        // Through the map tab, which offers the post-radar poll when the dialog closes near the radar
        RadarMapFragment map = RadarMapFragment.instance;
        if (map != null && map.getView() != null) map.showRadarDialog(alert, speed, distance);
        else AppUtils.radarDialog.showAlert(alert, speed, distance);
    }

    /** The warned radar was passed: the dialog closes and the screens get GPSCloseAlertMessage. */
    public void closeAlert() {
        if (warnedAlert == null) return;
        warnedAlert = null;
        finalWarnedAlert = null;
        if (AppUtils.radarDialog != null) AppUtils.radarDialog.dismissIfShowing();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("GPSCloseAlertMessage"));
    }

    /**
     * Sends the watch what the driver sees: speed and units, the nearest radar ahead (distance in
     * metres) with its icon, reliability and limit, and whether it is being warned about.
     */
    public void sendToWatch(int speed, RadarAlert nearest, double distance) {
        if (watchConn == null || !watchConn.isConnected()) return;
        RadarDatabase db = RadarDatabase.getInstance();
        Map<String, Object> data = new HashMap<>();
        data.put(WatchConn.SPEED, speed);
        data.put(WatchConn.SPEED_UNIT, db.speedUnit);
        data.put(WatchConn.SHOW_ALERT, nearest != null && nearest == warnedAlert);
        if (nearest != null) {
            data.put(WatchConn.RADAR_DESC, nearest.getDescription());
            data.put(WatchConn.RADAR_FORMATTED_DISTANCE, db.formatDistance(distance));
            data.put(WatchConn.RADAR_RELIABILITY, nearest.reliability);
            data.put(WatchConn.SPEED_LIMIT, nearest.speed);
            data.put(WatchConn.RADAR_ICON, AlertRenderer.renderAlert('a', nearest));
        }
        watchConn.sendMessage(data);
    }

    // endregion

    // ===========================================================================
    // region Sounds
    // ===========================================================================

    public boolean isInCall() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.getMode() == AudioManager.MODE_IN_CALL;
    }

    public boolean canPlayLocution() {
        return !(Settings2.getInstance().silenceWarningDuringCall && isInCall());
    }

    public void playWarningSound(int resId) {
        if (!canPlayLocution()) return;
        playSoundQueue(new Sound[] { new RawSound(this, resId) }, 0, 1, 1);
    }

    /** Speaks the text with the text-to-speech voice. */
    public void playLocution(String text) {
        if (text == null || !canPlayLocution()) return;
        playSoundQueue(new Sound[] { new TtsSound(this, text, AppUtils.getTtsLocale(), AppUtils.ttsEngine) }, 0, 1, 2);
    }

    public void setSoundAmplification(float amplification) {
        soundAmplification = amplification;
        SoundPlayer player = currentPlayer;
        if (player != null && !player.released) {
            try {
                player.setVolume(amplification, amplification);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Plays sounds[first..] one after the other, the whole run repeat times. A queue of a priority
     * at least as high as the one playing replaces it; a lower one is dropped.
     */
    public void playSoundQueue(final Sound[] sounds, final int first, final int repeat, final int priority) {
        if (sounds == null || first >= sounds.length || repeat <= 0) return;
        if (currentPlayer != null && !currentPlayer.released) {
            if (priority < playingPriority) return;
            stopSounds();
        }
        playingPriority = priority;
        final SoundPlayer player = new SoundPlayer();
        currentPlayer = player;
        player.sound = sounds[first];
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (currentPlayer != player) return;
                currentPlayer = null;
                playingPriority = -1;
                if (first + 1 < sounds.length) playSoundQueue(sounds, first + 1, repeat, priority);
                else if (repeat > 1) playSoundQueue(sounds, 0, repeat - 1, priority);
            }
        });
        try {
            player.sound.loadSource(player);
            player.setVolume(soundAmplification, soundAmplification);
            player.prepare();
            player.start();
        } catch (Exception e) {
            if (DebugFlags.enabled) Logger.debug(TAG, "playSoundQueue: " + e);
            if (currentPlayer == player) {
                currentPlayer = null;
                playingPriority = -1;
            }
            player.releasePlayer(true);
        }
    }

    public void stopSounds() {
        SoundPlayer player = currentPlayer;
        currentPlayer = null;
        playingPriority = -1;
        if (player != null && !player.released) {
            try {
                player.stop();
            } catch (Exception ignored) {
            }
            player.releasePlayer(true);
        }
    }

    // endregion

    // ===========================================================================
    // region Power
    // ===========================================================================

    /** Auto power off: after the chosen time standing still in the background the app closes. */
    public void autoPowerOff() {
        cancelAutoPowerOff();
        handler.post(new Runnable() {
            @Override
            public void run() {
                RadarApp.instance.exitApp(false);
            }
        });
    }

    public void cancelAutoPowerOff() {
        synchronized (autoPowerOffLock) {
            if (autoPowerOffTimer != null) {
                autoPowerOffTimer.cancel();
                autoPowerOffTimer = null;
            }
        }
    }

    // endregion

    // ===========================================================================
    // region Overlay
    // ===========================================================================

    /** Preference key of an overlay value, e.g. ("RadarOverlay", "x") -> "RadarOverlay.x". */
    public String preferenceKey(String owner, String name) {
        return owner + "." + name;
    }

    /**
     * Shows the floating radar window while the app is in the background, when the settings ask
     * for it and the overlay permission is granted; removes it otherwise.
     */
    public void updateOverlay() {
        boolean allowed = Build.VERSION.SDK_INT < 23 || android.provider.Settings.canDrawOverlays(this);
        if (!Settings2.getInstance().showOverlay || !RadarApp.inBackground || !tracking || !allowed
                || !PrefsHelper.featureGate.isUnlocked(this, "gift_background_alerts")) {
            stopOverlay();
            return;
        }
        if (overlayWidget != null) return;
        OverlayService service = OverlayService.instance;
        if (service == null) {
            // The overlay service holds the widget; once it runs, this is called again.
            LocalBroadcastManager.getInstance(this).registerReceiver(overlayServiceStarted, new IntentFilter("OverlayServiceStatusChangeMessage"));
            startService(new Intent(this, OverlayService.class));
            return;
        }
        View view = LayoutInflater.from(new ContextThemeWrapper(this, R.style.AppTheme)).inflate(R.layout.radar_overlay, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        params.x = prefs.getInt(preferenceKey("RadarOverlay", "x"), 0);
        params.y = prefs.getInt(preferenceKey("RadarOverlay", "y"), 0);
        try {
            service.windowManager.addView(view, params);
        } catch (Exception e) {
            if (DebugFlags.enabled) Logger.debug(TAG, "updateOverlay: " + e);
            return;
        }
        overlayWidget = new OverlayWidget(view);
        service.overlays.add(overlayWidget);
        overlayWidget.trackerHolder = new OverlayCallback(this);
    }

    public final BroadcastReceiver overlayServiceStarted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            if (OverlayService.instance != null) updateOverlay();
        }
    };

    public void stopOverlay() {
        OverlayWidget widget = overlayWidget;
        overlayWidget = null;
        OverlayService service = OverlayService.instance;
        if (widget != null && service != null && service.overlays.remove(widget)) {
            try {
                service.windowManager.removeView(widget.view);
            } catch (Exception ignored) {
            }
        }
        if (service != null) stopService(new Intent(this, OverlayService.class));
    }

    // endregion
}
