/*
 * End-to-end test of the floating radar widget. Location permission, GPS, overlay drawing and the
 * overlay setting are turned on, the sample country's radar database is loaded and a GPS tracker
 * starts tracking. After the app goes to the background, the overlay service is only requested
 * once the background-alerts gift is granted. The test then runs that service itself and sends
 * synthetic touches to the widget: a double tap opens the launcher activity in a new task, and a
 * later single tap removes the widget. tearDown destroys the tracker and clears the static service
 * and tracker references.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.freshProcessLifecycle;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radarbot.RadarApp;
import com.bridemex.radarbot.Splash;
import com.bridemex.radarbot.ui.RadarOverlay;
import com.renroren.ui.overlay.OverlayService;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import app.alert.RadarDatabase;
import app.radar.AppUtils;
import app.radar.BaseActivity;
import app.radar.PrefsHelper;
import app.radar.Settings2;

@RunWith(RobolectricTestRunner.class)
@Config(application = RadarApp.class)
public class OverlayWidgetTest {
    /**
     * Held in a field so tearDown can destroy the tracker even when an assertion fails partway
     * through.
     */
    GPSTracker tracker;

    @After
    public void tearDown() {
        if (tracker != null) tracker.onDestroy();
        // Both are static references, which would otherwise outlive this test.
        OverlayService.instance = null;
        GPSTracker.locationTracker = null;
    }

    @Test
    public void overlayShowsInTheBackgroundAndADoubleTapOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowSettings.setCanDrawOverlays(true);
        Settings2.getInstance().showOverlay = true;
        // The overlay shows the nearest radar of the shipped sample country
        Settings2.setCountry("uk");
        RadarDatabase.setCountry("uk");
        new File(AppUtils.filesPath).mkdirs();
        RadarDatabase.load();
        tracker = Robolectric.buildService(GPSTracker.class).create().get();
        tracker.startTracking();

        // The user leaves the app: the screen pauses, then the process goes to the background
        freshProcessLifecycle();
        Robolectric.buildActivity(BaseActivity.class).setup().pause();
        // Advances the main looper's clock by a second so delayed lifecycle work, such as the move
        // to the background, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Locked without the background alerts gift (Pro)
        assertNull(shadowOf(app).getNextStartedService());
        PrefsHelper.grantGift(app, "gift_background_alerts");
        // The overlay check runs again now that the gift is granted.
        tracker.updateOverlay();
        // The tracker starts the overlay service, which holds the widget
        Intent overlayService = shadowOf(app).getNextStartedService();
        assertEquals(OverlayService.class.getName(), overlayService.getComponent().getClassName());
        // Robolectric records startService without creating the service, so the test creates it
        // from the recorded intent and delivers a start command with flags 0 and start id 1.
        Robolectric.buildService(OverlayService.class, overlayService).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        OverlayWidget widget = tracker.overlayWidget;
        assertNotNull(widget);
        assertTrue(widget.view instanceof RadarOverlay);
        // The touch listener is read through the shadow so touches can be sent to it directly.
        View.OnTouchListener touch = shadowOf(widget.view).getOnTouchListener();
        assertNotNull(touch);

        // Down at t, up at t+50 and a second down at t+150: the second down comes 150 ms after the
        // first, and the launcher activity must already be started at that point, before the
        // second up.
        long t = SystemClock.uptimeMillis();
        touch.onTouch(widget.view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        touch.onTouch(widget.view, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        touch.onTouch(widget.view, MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 20, 20, 0));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        // The app's own launcher screen
        assertEquals(Splash.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The rest of the second tap opens nothing more
        touch.onTouch(widget.view, MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 20, 20, 0));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A single tap removes the widget
        touch.onTouch(widget.view, MotionEvent.obtain(t + 1000, t + 1000, MotionEvent.ACTION_DOWN, 20, 20, 0));
        touch.onTouch(widget.view, MotionEvent.obtain(t + 1000, t + 1050, MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(OverlayService.instance.overlays.contains(widget));
    }
}
