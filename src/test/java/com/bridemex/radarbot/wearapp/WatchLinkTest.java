/*
 * Connects the phone side, the WatchConn from getConnection, to the watch's MainActivity in the
 * same Robolectric process and checks what the watch screen shows. Tests send message maps of
 * speed, unit, alert and radar fields, or drive a GPSTracker service over the shipped sample
 * country, then poll the main looper until the view changes. setUp resets three singletons through
 * their private instance fields so that each test builds them on the current application. The
 * tracker test changes shared Settings2 values and restores them in finally.
 */
package com.bridemex.radarbot.wearapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.loadSampleCountry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radarbot.watchconnlibrary.WatchConn;
import com.bridemex.radarbot.watchconnlibrary.WatchConnGoogle;
import com.bridemex.radarbot.wearapp.repository.PayLoad;
import com.bridemex.radarbot.wearapp.ui.MainActivity;
import com.bridemex.radarbot.wearapp.util.VibrateHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.alert.RadarDatabase;
import app.radar.Settings2;

/** The phone side (WatchConnGoogle, as the tracking service calls it) drives the watch screen over the data layer. */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

    private MainActivity watch;
    private WatchConn phone;

    @Before
    public void setUp() throws Exception {
        // The singletons would otherwise keep the previous test's application.
        for (Class<?> type : new Class<?>[] {WatchConnGoogle.class, VibrateHelper.class, PayLoad.class}) {
            // Each of these classes has a static field named instance, and nulling it makes the
            // next access build a new object.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        watch = Robolectric.buildActivity(MainActivity.class).setup().get();
        phone = WatchConn.getConnection(RuntimeEnvironment.getApplication());
    }

    @Test
    public void trackerUpdateShowsSpeedAndRadarUntilTenSecondsWithoutData() {
        Map<String, Object> seen = new HashMap<>();
        // SHOW_ALERT false with radar fields should give the speed view with a visible radar info
        // row.
        seen.put(WatchConn.SPEED, 87);
        seen.put(WatchConn.SPEED_UNIT, "km/h");
        seen.put(WatchConn.SHOW_ALERT, false);
        seen.put(WatchConn.RADAR_DESC, "Fixed camera");
        seen.put(WatchConn.RADAR_FORMATTED_DISTANCE, "450 m");
        phone.sendMessage(seen);

        TextView speed = watch.findViewById(R.id.tvUserSpeed);
        await(() -> "87".contentEquals(speed.getText()));
        assertTrue("a watch with the app is connected", phone.isConnected());
        assertEquals("km/h", text(R.id.tvSpeedUnits));
        assertEquals(View.VISIBLE, watch.findViewById(R.id.radar_info_view).getVisibility());
        assertEquals("450 m", text(R.id.tvDistance));

        // Virtual time shows that the data stays after 9 s, and one more second without data (10
        // s) resets speed and unit to their placeholder strings and hides the radar row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("87", text(R.id.tvUserSpeed));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(watch.getString(R.string.no_speed), text(R.id.tvUserSpeed));
        assertEquals(watch.getString(R.string.no_units), text(R.id.tvSpeedUnits));
        assertEquals(View.GONE, watch.findViewById(R.id.radar_info_view).getVisibility());
    }

    @Test
    public void trackerUpdatesShowTheSpeedThenTheAlertWithItsDistance() {
        // The shipped sample country: radar 101 (50 km/h) stands at 51.51, -0.1
        loadSampleCountry();
        Settings2 settings = Settings2.getInstance();
        // These values are saved so finally can restore them, because Settings2 is a shared
        // singleton.
        int alertDistance = settings.alert1Distance;
        boolean sound = settings.useSoundTips, voice = settings.useVoiceTips, vibrator = settings.useVibratorTips;
        settings.alert1Distance = 0;
        settings.useSoundTips = settings.useVoiceTips = settings.useVibratorTips = false;
        // The service is only created, not started, and startTracking is called by hand.
        GPSTracker tracker = Robolectric.buildService(GPSTracker.class).create().get();
        tracker.startTracking();
        try {
            // This point is 0.01° of latitude, about 1.1 km at roughly 111 km per degree, south of
            // the radar; 10 m/s shows as 36 km/h.
            tracker.processLocation(northAt(51.500));
            await(() -> "36".contentEquals(((TextView) watch.findViewById(R.id.tvUserSpeed)).getText()));
            assertEquals("km/h", text(R.id.tvSpeedUnits));
            assertEquals(View.VISIBLE, watch.findViewById(R.id.radar_info_view).getVisibility());

            // 333 m before the radar, inside its warning distance
            tracker.processLocation(northAt(51.507));
            // 0.003° of latitude is about 333 m, so the alert shows, and its text must be the
            // database's formatting of tracker.currentDistance.
            await(() -> watch.findViewById(R.id.layout_alert).getVisibility() == View.VISIBLE);
            assertEquals(RadarDatabase.getInstance().formatDistance(tracker.currentDistance), text(R.id.tvDistanceAlert));
            assertTrue(text(R.id.tvDistanceAlert).startsWith("33"));
        } finally {
            tracker.onDestroy();
            // Clears the static tracker so later tests do not see this one.
            GPSTracker.locationTracker = null;
            settings.alert1Distance = alertDistance;
            settings.useSoundTips = sound;
            settings.useVoiceTips = voice;
            settings.useVibratorTips = vibrator;
        }
    }

    /** Driving north at 36 km/h. */
    private static Location northAt(double latitude) {
        // Builds a GPS fix at the given latitude and longitude -0.1, with speed 10 m/s (10 × 3.6 =
        // 36 km/h) and bearing 0, due north toward the radar at 51.51.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-0.1);
        location.setSpeed(10f);
        location.setBearing(0);
        return location;
    }

    @Test
    public void alertShowsAlertViewWithDistanceIconAndOverLimitBackground() {
        Map<String, Object> alert = new HashMap<>();
        alert.put(WatchConn.SHOW_ALERT, true);
        // Speed 95 over limit 80 is expected to select the over-limit background.
        alert.put(WatchConn.SPEED, 95);
        alert.put(WatchConn.SPEED_LIMIT, 80);
        alert.put(WatchConn.SPEED_UNIT, "km/h");
        alert.put(WatchConn.RADAR_FORMATTED_DISTANCE, "300 m");
        // Reliability 3 is expected to leave reliability_view_2 at full alpha.
        alert.put(WatchConn.RADAR_RELIABILITY, 3);
        // Sends an 8 by 8 bitmap as the icon, which the watch must set on the alert image.
        alert.put(WatchConn.RADAR_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        phone.sendMessage(alert);

        View alertLayout = watch.findViewById(R.id.layout_alert);
        await(() -> alertLayout.getVisibility() == View.VISIBLE);
        // In alert mode the speedometer layout is gone.
        assertEquals(View.GONE, watch.findViewById(R.id.layout_speedometer).getVisibility());
        assertEquals("300 m", text(R.id.tvDistanceAlert));
        assertEquals("95", text(R.id.tvUserSpeedAlert));
        assertEquals(1f, watch.findViewById(R.id.reliability_view_2).getAlpha(), 0f);
        ImageView icon = watch.findViewById(R.id.ivRadarAlert);
        assertNotNull("icon asset reached the watch", ((BitmapDrawable) icon.getDrawable()).getBitmap());
        assertEquals(R.drawable.speed_over_limit_background,
                shadowOf(watch.findViewById(R.id.speed_background_view).getBackground()).getCreatedFromResId());
    }

    @Test
    public void vibrateOnThePhoneVibratesTheWatch() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Only the start of vibration on the watch is checked, not its length.
        phone.vibrate(300);
        await(() -> shadowOf(vibrator).isVibrating());
    }

    private String text(int id) {
        return ((TextView) watch.findViewById(id)).getText().toString();
    }

    /** The icon is read on a worker thread, which then posts to the main thread. */
    private static void await(BooleanSupplier done) {
        // Runs up to 300 rounds of an idle plus a 10 ms sleep, about 3 s; the sleep gives the
        // worker thread time to post before the next idle runs it.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The InterruptedException becomes an AssertionError, so callers need no throws
                // clause.
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
