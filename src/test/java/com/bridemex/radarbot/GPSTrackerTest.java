/*
 * Drives a GPSTracker service over the shipped UK sample database by feeding fixes through the
 * shadow LocationManager, then checks what comes out. Warnings are recorded in two ways: a static
 * SoundPlayer listener collects the resource ids of raw sounds as they start, and a single local
 * receiver records six GPS and database actions in the order they are sent. setUp loads the
 * country, sets sound-only tips, creates and starts the tracker, and tearDown undoes every static
 * change it made. Positions are given as latitude along longitude -0.1, where 0.001 degree is
 * about 111 m, so the distance to radar 101 at 51.51 can be read from the latitude. Further tests
 * cover voice file synthesis, GPS loss, country reloads and the fused-location path.
 */
package com.bridemex.radarbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.loadSampleCountry;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.bridemex.radars_uk_free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.alert.RadarAlert;
import app.alert.RadarDatabase;
import app.radar.AppUtils;
import app.radar.BaseActivity;
import app.radar.GpsMonitorTask;
import app.radar.Settings2;
import app.sound.RawSound;
import app.sound.SoundPlayer;
import app.sound.TtsFileBuilder;
import app.sound.TtsSound;

/**
 * The tracker on the shipped sample country (assets/db/uk): locations go in through the shadow
 * LocationManager, warnings come out as sounds, the radar dialog and GPS* broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadarApp.class)
public class GPSTrackerTest {
    Context context;
    GPSTracker tracker;
    LocationManager locationManager;
    /**
     * Holds only RawSound ids; voice warnings are TtsSound and never appear in this list.
     */
    final List<Integer> playedSounds = new ArrayList<>();
    final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Registered in the static SoundPlayer.listeners in setUp and removed in tearDown; if it were
     * left in place, later tests would keep adding to this test's list.
     */
    final SoundPlayer.PlayerListener soundSpy = new SoundPlayer.PlayerListener() {
        @Override
        public void onStart(SoundPlayer player) {
            if (player.sound instanceof RawSound) playedSounds.add(((RawSound) player.sound).resId);
        }
    };
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Every data source gets a 300 ms duration and no prepare delay, so the shadow MediaPlayer
        // can prepare and play the app's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(300, 0);
            }
        });
        SoundPlayer.listeners.add(soundSpy);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        // One receiver is registered under six actions, so broadcasts keeps them interleaved in
        // the order they were sent, which lets tests take the last one of a kind.
        for (String action : new String[] {"GPSUpdateAlertMessage", "GPSCloseAlertMessage", "GPSStatusUpdateMessage",
                "GPSLocationUpdateMessage", "DatabaseLoadedMessage", "CountryChangedMessage"}) {
            lbm.registerReceiver(receiver, new IntentFilter(action));
        }

        // As the app's start does: Firebase, then the country's database folder and the load
        loadSampleCountry();

        Settings2 settings = Settings2.getInstance();
        // Index 0 of the first-warning distance; configuredDistanceAndSpeedOverTheLimit changes it
        // to 1, which that test treats as 300 m.
        settings.alert1Distance = 0;
        settings.permanentAlertDistance = 0;
        // Sound tips only, with voice and vibration off, so the first warning shows up in
        // playedSounds as a raw resource id.
        settings.useSoundTips = true;
        settings.useVoiceTips = false;
        settings.useVibratorTips = false;
        settings.speedLimitWarningEnable = true;
        settings.gpsLostWarningEnable = true;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The tracker runs as if the app were in the foreground;
        // leavingTheAppStopsTheTrackerWhenBackgroundTrackingIsOff sets this flag itself.
        RadarApp.inBackground = false;
        app.radar.RadarMapFragment.instance = null; // a map tab left by another test would get the fixes
        // The service is created through Robolectric and tracking is started by hand; the bind
        // path is not used here.
        tracker = Robolectric.buildService(GPSTracker.class).create().get();
        tracker.startTracking();
        // No user-alerts request to the web service during these tests
        tracker.lastAlertsRequestMillis = Long.MAX_VALUE / 2;
    }

    @After
    public void tearDown() {
        // The order undoes setUp: the spy comes off, the service is destroyed, and then the static
        // tracker and radar dialog are cleared, so the next test's null and not-null checks start
        // from nothing.
        SoundPlayer.listeners.remove(soundSpy);
        tracker.onDestroy();
        GPSTracker.locationTracker = null;
        AppUtils.radarDialog = null;
    }

    /** Drives north along longitude -0.1 (radar 101, 50 km/h, stands at 51.51). */
    void driveTo(double latitude, float speedMs) {
        // Fixes come at the tracker's update interval (2 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Each fix points due north (bearing 0) with 5 m accuracy and the given speed in m/s, and
        // is stamped with the current wall clock and elapsed-realtime clock.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-0.1);
        location.setSpeed(speedMs);
        location.setBearing(0);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow hands the fix to the listeners registered for the GPS provider, and idling
        // the main looper runs whatever they post.
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts over every broadcast recorded since setUp, not only those since the last drive.
     */
    int count(String action) {
        int n = 0;
        for (Intent intent : broadcasts) if (action.equals(intent.getAction())) n++;
        return n;
    }

    int countSound(int resId) {
        int n = 0;
        for (int id : playedSounds) if (id == resId) n++;
        return n;
    }

    @Test
    public void approachingRadarWarnsOnceThenPassingClosesTheAlert() {
        // The activity is set up so that a screen exists for the radar dialog checked below.
        Robolectric.buildActivity(BaseActivity.class).setup();
        // 36 km/h, under the radar's 50
        driveTo(51.500, 10f);
        // From 51.500 the radar is about 1.1 km ahead, so it becomes the current alert but no
        // sound is played yet.
        RadarAlert radar = tracker.currentAlert;
        assertNotNull(radar);
        assertEquals(101, radar.radarId);
        assertTrue(playedSounds.isEmpty());

        // 333 m before the radar: inside its 400 m warning distance
        driveTo(51.507, 10f);
        assertEquals(1, countSound(R.raw.beep_prox));
        assertEquals(1, count("GPSUpdateAlertMessage"));
        assertNotNull(AppUtils.radarDialog);
        assertTrue(AppUtils.radarDialog.isShowing());

        // At 51.508 the car is about 222 m away, still inside the distance: no second beep, and 36
        // km/h stays under the limit, so no over-limit sound.
        driveTo(51.508, 10f);
        assertEquals("warned once", 1, countSound(R.raw.beep_prox));
        assertEquals(0, countSound(R.raw.radar_speed_limit_warning));

        // Radar passed
        driveTo(51.511, 10f);
        assertEquals(1, count("GPSCloseAlertMessage"));
        assertFalse(AppUtils.radarDialog.isShowing());
        // At 51.511 the car is about 111 m past the radar; the current alert may be empty or
        // another radar, but not 101.
        assertTrue(tracker.currentAlert == null || tracker.currentAlert.radarId != 101);
    }

    @Test
    public void aUserAlertOnTheRoadIsDrawnAndPassedWithoutError() {
        // A police checkpoint reported by a user, 200 m south of radar 101
        RadarAlert checkpoint = new RadarAlert(900, 3, "10:00:00", "Checkpoint", 51.508, -0.1);
        // Sets entry 11 of radarEnabled to true, as MainActivityTest's setUp does too.
        Settings2.getInstance().radarEnabled[11] = true;
        ArrayList<RadarAlert> alerts = new ArrayList<>();
        alerts.add(checkpoint);
        // The dynamic list lives on the database singleton, so the finally block resets it to null
        // for later tests even if an assertion fails.
        RadarDatabase.getInstance().setDynamicRadars(alerts);
        try {
            // Its marker, popup, share and watch icon
            assertNotNull(app.alert.AlertRenderer.renderAlert('a', checkpoint));
            // The description is looked up by the alert's type: 3 here selects entry 3 of
            // alert_name.
            assertEquals(context.getResources().getStringArray(R.array.alert_name)[3], checkpoint.getDescription());
            // The last fix, 51.509, is about 111 m past the checkpoint; the test passes if none of
            // the fixes before and after it throw.
            for (double latitude : new double[] {51.500, 51.505, 51.507, 51.509}) driveTo(latitude, 10f);
            // Shows that the last fix was handled, that is, that the tracker got past the
            // checkpoint.
            assertTrue(tracker.lastLocation.getLatitude() > 51.508);
        } finally {
            RadarDatabase.getInstance().setDynamicRadars(null);
        }
    }

    @Test
    public void configuredDistanceAndSpeedOverTheLimit() {
        // First alert distance chosen in the settings: 300 m
        Settings2.getInstance().alert1Distance = 1;
        // 25 m/s is 25 × 3.6 = 90 km/h.
        driveTo(51.500, 25f);
        driveTo(51.5065, 25f);
        // 51.51 − 51.5065 = 0.0035 degree, about 389 m, which is outside the 300 m chosen.
        assertEquals("not yet at 389 m", 0, countSound(R.raw.beep_prox));
        // 0.0025 degree, about 278 m, is inside 300 m, so the first beep plays here.
        driveTo(51.5075, 25f);
        assertEquals(1, countSound(R.raw.beep_prox));
        // 90 km/h past a 50 radar: the over-limit warning, once the beep has played
        driveTo(51.508, 25f);
        assertEquals(1, countSound(R.raw.radar_speed_limit_warning));
        // The last recorded broadcast carries the speed in km/h and the distance in metres at the
        // 51.508 fix, about 222 m.
        Intent update = broadcasts.get(broadcasts.size() - 1);
        assertEquals(90, update.getIntExtra("speed", -1));
        assertTrue(update.getIntExtra("distance", -1) <= 300);
    }

    @Test
    public void leavingTheAppStopsTheTrackerWhenBackgroundTrackingIsOff() throws Exception {
        // Background tracking is turned off so that leaving the app has to stop the service.
        Settings2.getInstance().backgroundTracking = false;
        // Set to true before the activity starts, so the false read after setup shows that the
        // start cleared it.
        RadarApp.inBackground = true;
        testsupport.TestSupport.freshProcessLifecycle();
        org.robolectric.android.controller.ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RadarApp.inBackground);

        screen.pause().stop();
        // The looper is run for one second of time rather than with idle(), so callbacks posted
        // with a delay also run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(RadarApp.inBackground);
        // Robolectric records stopService calls, and the next one recorded must name GPSTracker.
        assertEquals(GPSTracker.class.getName(), shadowOf((Application) context).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theOverSpeedWarningFollowsTheFirstWarningsVoice() {
        // With voice tips on, the first warning plays as synthesized speech rather than a raw
        // sound.
        Settings2.getInstance().useVoiceTips = true;
        // 90 km/h towards the 50 radar: the first warning's voice plays, the over-speed sound waits for it
        driveTo(51.500, 25f);
        driveTo(51.507, 25f);
        assertTrue(tracker.currentPlayer.sound instanceof TtsSound);
        assertEquals(0, countSound(R.raw.radar_speed_limit_warning));
        // The voice ends
        shadowOf(tracker.currentPlayer).invokeCompletionListener();
        driveTo(51.5075, 25f);
        assertEquals("at the next fix, 280 m before the radar", 1, countSound(R.raw.radar_speed_limit_warning));
    }

    /** An engine with an English voice whose file synthesis answers result. */
    TextToSpeech englishEngine(int result) {
        // An English UK voice with normal quality and latency that needs no network, returned by
        // the engine below.
        Voice voice = new Voice("en", Locale.UK, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null);
        // The getVoice and synthesizeToFile overrides let TtsFileBuilder run without a real speech
        // engine; the init listener is null.
        return new TextToSpeech(context, null) {
            @Override public Voice getVoice() { return voice; }
            @Override public int synthesizeToFile(CharSequence text, android.os.Bundle params, File file, String id) { return result; }
        };
    }

    @Test
    public void aVoiceFileTheEngineRefusesFreesTheLockOnceAndAStoppedEngineLeavesNoTextPending() {
        TtsFileBuilder builder = new TtsFileBuilder(context);
        builder.engineName = "engine";
        builder.tts = englishEngine(TextToSpeech.ERROR);
        // A refused synthesis drops the engine and gives back the builder's single lock permit, so
        // one permit is free afterwards.
        builder.generateFile("Radar ahead", file -> {});
        assertNull(builder.tts);
        assertEquals(1, builder.ttsLock.availablePermits());

        // The engine stops while it writes the file: the text is no longer pending, so it can be asked for again
        builder.tts = englishEngine(TextToSpeech.SUCCESS);
        // Synthesis is accepted but never completes, so the text is left as one pending file.
        builder.generateFile("Radar ahead", file -> {});
        assertEquals(1, builder.pendingFiles.size());
        // Destroying the engine clears the pending text, so the same phrase can be asked for again
        // later.
        builder.destroyTts();
        assertTrue(builder.pendingFiles.isEmpty());
    }

    @Test
    public void withoutTheDrivingDirectionSettingARadarBehindStillCounts() {
        // With the driving-direction check off, a radar behind the car can still be chosen.
        Settings2.getInstance().useOrientation = false;
        driveTo(51.500, 10f);
        // 51.511 − 51.51 = 0.001 degree, so the car is about 111 m past radar 101.
        driveTo(51.511, 10f);
        // Radar 101 stands 111 m behind
        assertEquals(101, tracker.currentAlert.radarId);
    }

    @Test
    public void gpsLostWarns() {
        driveTo(51.500, 10f);
        // After one good fix the status is 2; losing the GPS drops it to 1.
        assertEquals(2, tracker.gpsStatus);
        // No fix for longer than location_timeout
        GPSTracker.serviceStartMillis = System.currentTimeMillis() - 10 * 60 * 1000;
        // The monitor task is run once directly instead of waiting for its schedule, and idling
        // then delivers what it posts.
        new GpsMonitorTask(tracker).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tracker.gpsStatus);
        Intent status = null;
        // Keeps the last status broadcast, not the first one.
        for (Intent intent : broadcasts) if ("GPSStatusUpdateMessage".equals(intent.getAction())) status = intent;
        assertEquals(1, status.getIntExtra("GPSStatusExtra", 0));
        // The GPS-lost message is spoken as a TtsSound even though setUp turned voice tips off.
        assertTrue(tracker.currentPlayer.sound instanceof TtsSound);
        assertEquals(context.getString(R.string.loc_gps_lost_message), ((TtsSound) tracker.currentPlayer.sound).text);
        assertTrue(tracker.gpsRecoveryPending);
    }

    @Test
    public void databaseLoadsShippedCountryAndReloadsOnCountryChange() throws Exception {
        RadarDatabase db = RadarDatabase.getInstance();
        assertTrue(db.loaded);
        assertEquals("UK", db.countryCode);
        // The sample holds 6 radars and all 6 are active.
        assertEquals(6, db.radars.size());
        assertEquals(6, db.activeRadars.size());
        assertEquals("km/h", db.speedUnit);
        RadarAlert mobile = null;
        // Finds radar 103 by id; if it is missing, the field reads below throw a
        // NullPointerException.
        for (RadarAlert r : db.radars) if (r.radarId == 103) mobile = r;
        assertEquals(1, mobile.category);
        assertEquals(30, mobile.speed);
        assertEquals(0, mobile.reliability);
        assertEquals(300, mobile.getSpeedLimit());

        // A second country: its file comes from the server into files/db/<cc>/
        File dir = new File(context.getFilesDir(), "db/ie");
        dir.mkdirs();
        InputStream in = context.getAssets().open("db/uk/radars_uk.db");
        FileOutputStream out = new FileOutputStream(new File(dir, "radars_ie.db"));
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        out.close();
        // Cleared so that the counts below cover only the country change and the reload.
        broadcasts.clear();

        RadarDatabase.setCountry("ie");
        RadarDatabase.load();
        // Idling delivers the broadcasts that setCountry and load send.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("CountryChangedMessage"));
        assertEquals(1, count("DatabaseLoadedMessage"));
        assertEquals("ie", AppUtils.currentCountry);
        assertTrue(db.loaded);
        assertEquals(6, db.activeRadars.size());
        // The reload reuses the same singleton instead of replacing it.
        assertSame(db, RadarDatabase.getInstance());
    }

    @Test
    public void withGoogleServicesTheFusedLocationSettingFollowsTheFusedProvider() {
        // The tracker from setUp is destroyed and the static one cleared, so the new tracker makes
        // its choice after the package is installed.
        tracker.onDestroy();
        GPSTracker.locationTracker = null;
        android.content.pm.PackageInfo gms = new android.content.pm.PackageInfo();
        gms.packageName = "com.google.android.gms";
        // With this package installed and useFusedLocation on, the new tracker's locationTracker
        // is a GpsUtils.
        shadowOf(context.getPackageManager()).installPackage(gms);
        Settings2.getInstance().useFusedLocation = true;
        tracker = Robolectric.buildService(GPSTracker.class).create().get();
        tracker.startTracking();
        tracker.lastAlertsRequestMillis = Long.MAX_VALUE / 2;
        assertTrue(GPSTracker.locationTracker instanceof app.location.GpsUtils);

        // The tracker's default (balanced) accuracy follows the network provider
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The fix has no speed or accuracy; only a position and current timestamps are set.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.40);
        fix.setLongitude(-0.1);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // A tolerance of 1e-6 degree is used for the latitude comparison.
        assertEquals(51.40, tracker.lastLocation.getLatitude(), 1e-6);
    }
}
