/*
 * Runs RadarMapFragment inside a Host activity on the sample country's database and drives it the
 * way the app does: position updates through updateNearest, marker taps, a seeradar deep link, the
 * bar buttons, and locations fed to a running GPSTracker. It checks the markers, the user's marker
 * and camera, popups and the vote round trip to a local RadarWebServer, the night-mode cycle, and
 * the overlay drawing. setUp clears the SkinManager and NightModeManager singletons, saves known
 * Settings2 values and picks two radars before the fragment is built, so each test starts from the
 * same state. radarMarkers and markerOf find radar markers through their MapItem tags.
 */
package app.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.loadSampleCountry;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radarbot.NightModeManager;
import com.bridemex.radarbot.RadarApp;
import com.bridemex.radars_uk_free.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.alert.RadarAlert;
import app.alert.RadarDatabase;
import app.alert2.RadarInfoFragment;
import app.deeplink.DeepLink;
import app.map.MapItem;
import app.skin.SkinManager;
import server.RadarWebServer;
import testsupport.TestSupport.Host;

/**
 * The radar map tab on the shipped sample country (assets/db/uk), over the maps stand-in: markers,
 * the user's position, popups and votes (to the web service stand-in), night mode, the 2D drawing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadarApp.class)
public class RadarMapFragmentTest {

    Context context;
    Host host;
    RadarMapFragment fragment;
    RadarDatabase db;
    /**
     * Two different active radars, neither of category 11, chosen in setUp. Most tests move the
     * user near radar, and other serves as a second popup or link target.
     */
    RadarAlert radar;
    RadarAlert other;

    @Before
    public void setUp() {
        // A fresh skin registry and night mode for each screen (statics outlive a test)
        SkinManager.instance = null;
        NightModeManager.instance = null;
        context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        loadSampleCountry();
        db = RadarDatabase.getInstance();
        radar = null;
        // Takes the first radar that isn't category 11. The sample data must hold at least two
        // such radars, or radar or other stays null.
        for (RadarAlert r : db.activeRadars) {
            if (r.category != 11) { radar = r; break; }
        }
        other = null;
        for (RadarAlert r : db.activeRadars) {
            // This keeps the last matching radar, not the first, and always one different from
            // radar.
            if (r.category != 11 && r.radarId != radar.radarId) other = r;
        }

        Settings2 settings = Settings2.getInstance();
        // These values are saved before the fragment is created, so it starts with the map shown,
        // display mode 0 and night mode id 1. The night-mode cycle test relies on starting at 1.
        settings.showMap = true;
        settings.radarDisplayMode = 0;
        settings.nightModeId = 1;
        settings.save();

        host = Robolectric.buildActivity(Host.class).setup().get();
        fragment = new RadarMapFragment();
        // commitNow attaches the fragment at once, and idle() then runs its posted work, such as
        // handing over the map.
        host.getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        idle();
    }


    /** What the tracker hands the tab on each fix. */
    Location fix(double latitude, double longitude) {
        // A "gps" location stamped with the current wall-clock time. Speed and bearing stay unset
        // unless the caller sets them.
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Keeps only markers tagged with a MapItem that wraps a RadarAlert, which leaves out the
     * user's location marker.
     */
    List<Marker> radarMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Marker marker : fragment.googleMap.getMarkers()) {
            if (marker.getTag() instanceof MapItem && ((MapItem<?>) marker.getTag()).getItem() instanceof RadarAlert) {
                markers.add(marker);
            }
        }
        return markers;
    }

    /**
     * Matches by identity against the database's alert object and returns null when the alert has
     * no marker.
     */
    Marker markerOf(RadarAlert alert) {
        for (Marker marker : radarMarkers()) {
            if (((MapItem<?>) marker.getTag()).getItem() == alert) return marker;
        }
        return null;
    }

    @Test
    public void showsTheDatabaseRadarsAsMarkersAndTheUserMarkerFollowsTheLocation() {
        assertNotNull("the map is handed over", fragment.googleMap);
        assertFalse(db.activeRadars.isEmpty());
        // New alerts are reported from the floating overlay's button: the map's own stays hidden
        assertEquals(View.GONE, fragment.newAlertLayout.getVisibility());

        // 0.003 degrees of latitude is about 111 km × 0.003 ≈ 333 m, which is why the distance
        // must come out under 400 m.
        fragment.updateNearest(fix(radar.latitude + 0.003, radar.longitude), true, null);
        idle();

        // One marker for each radar of the database, at the radar's place
        assertEquals(db.activeRadars.size(), radarMarkers().size());
        Marker near = markerOf(radar);
        assertNotNull(near);
        assertEquals(radar.latitude, near.getPosition().latitude, 1e-9);
        // The user's marker and the camera are at the fix, which is some 330 m from the radar
        Marker user = fragment.locationMarker;
        assertNotNull(user);
        assertEquals(radar.latitude + 0.003, user.getPosition().latitude, 1e-9);
        assertEquals(radar.latitude + 0.003, fragment.googleMap.getCameraPosition().target.latitude, 1e-9);
        // Location.distanceBetween writes the metres into the array's first slot.
        float[] distance = new float[1];
        Location.distanceBetween(user.getPosition().latitude, user.getPosition().longitude,
                near.getPosition().latitude, near.getPosition().longitude, distance);
        assertTrue(distance[0] < 400);

        // The next fix moves the same marker and the camera; the radar markers stay
        fragment.updateNearest(fix(radar.latitude + 0.001, radar.longitude + 0.001), false, null);
        idle();
        // The same Marker object is kept: the fragment moves its location marker rather than
        // adding a new one, and the radar marker count doesn't change.
        assertEquals(user, fragment.locationMarker);
        assertEquals(new LatLng(radar.latitude + 0.001, radar.longitude + 0.001), user.getPosition());
        assertEquals(radar.longitude + 0.001, fragment.googleMap.getCameraPosition().target.longitude, 1e-9);
        assertEquals(db.activeRadars.size(), radarMarkers().size());

        // Dragging the map stops the following and shows the centre button, which brings it back
        GoogleMap map = fragment.googleMap;
        // A user drag sets centerOnLocation to true and shows centerMapLayout. The centre button
        // clears the flag and returns the camera to the last position (radar + 0.001).
        map.dragTo(new com.google.android.gms.maps.model.CameraPosition(new LatLng(51.0, 0.0), 12, 0, 0));
        assertTrue(fragment.centerOnLocation);
        assertEquals(View.VISIBLE, fragment.centerMapLayout.getVisibility());
        fragment.getView().findViewById(R.id.center_button).performClick();
        assertFalse(fragment.centerOnLocation);
        assertEquals(radar.latitude + 0.001, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void tappingAMarkerOpensItsPopupAndTheVoteReachesTheWebService() throws Exception {
        // The server is stopped in finally, so a failed assertion doesn't leave the port bound for
        // later tests.
        RadarWebServer server = new RadarWebServer(RadarWebServer.DEFAULT_PORT).start();
        try {
            fragment.updateNearest(fix(radar.latitude + 0.002, radar.longitude), true, null);
            idle();

            // tapMarker returns true when the fragment handles the click by opening the popup.
            assertTrue(fragment.googleMap.tapMarker(markerOf(radar)));
            idle();
            assertTrue(fragment.currentPopup instanceof RadarInfoFragment);
            assertEquals(radar, ((RadarInfoFragment) fragment.currentPopup).radar);
            assertEquals(View.VISIBLE, fragment.popupGroup.getVisibility());
            assertEquals(1, fragment.popupContainer.getChildCount());

            fragment.currentPopup.getView().findViewById(R.id.button_confirm).performClick();
            // The vote travels over the network, so the loop sleeps 50 ms and idles the main
            // looper until the server counts one "ok" and RadarInfoFragment.sentRadarIds holds the
            // id, or 10 s pass.
            long end = System.currentTimeMillis() + 10000;
            // Until the server has the vote and its answer has reached the popup
            while ((server.state.radarVotes(radar.radarId, radar.latitude, radar.longitude).okCount() == 0
                    || !RadarInfoFragment.sentRadarIds.contains(radar.radarId)) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(1, server.state.radarVotes(radar.radarId, radar.latitude, radar.longitude).okCount());

            // Back closes the popup
            assertTrue(fragment.onBackPressed());
            assertNull(fragment.currentPopup);
            assertEquals(View.GONE, fragment.popupGroup.getVisibility());
            assertFalse(fragment.onBackPressed());

            // The vote locks that radar's popup only
            fragment.googleMap.tapMarker(markerOf(radar));
            idle();
            assertFalse(fragment.currentPopup.getView().findViewById(R.id.button_confirm).isEnabled());
            fragment.googleMap.tapMarker(markerOf(other));
            idle();
            assertTrue(fragment.currentPopup.getView().findViewById(R.id.button_confirm).isEnabled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSeeRadarLinkOpensThatRadarsPopup() {
        // The fragment gets a position near other first. The link then carries other's radarId as
        // its id parameter, and accepting it opens that radar's popup.
        fragment.updateNearest(fix(other.latitude + 0.002, other.longitude), true, null);
        idle();
        new SeeRadarAction(null).accept(new DeepLink(Uri.parse("radarbot://seeradar?id=" + other.radarId)));
        idle();
        assertTrue(fragment.currentPopup instanceof RadarInfoFragment);
        assertEquals(other, ((RadarInfoFragment) fragment.currentPopup).radar);
    }

    @Test
    public void theToggleShowsTheExtraButtonsAndTheyTuckAwayAfter10s() {
        // Closed, the bar lies at or beyond the view's right edge. After the toggle, 300 ms of
        // looper time lets it slide in so its right edge equals the width. After 11 s more it has
        // slid back out.
        View bar = fragment.collapsedButtonsBar;
        int width = fragment.getView().getWidth();
        assertTrue("closed: off the right edge", bar.getLeft() >= width);
        fragment.getView().findViewById(R.id.toggleButtonsBar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("open: at the right edge", width, bar.getRight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(bar.getLeft() >= width);
    }

    @Test
    public void theTrackersFixesReachTheTabAndPassingAWarnedRadarOffersThePoll() {
        Settings2.getInstance().alert1Distance = 0;
        Settings2.getInstance().useSoundTips = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RadarApp.inBackground = false;
        // The tracker runs as a Robolectric service. startTracking subscribes it to the shadow
        // LocationManager, whose GPS provider was enabled above.
        GPSTracker tracker = Robolectric.buildService(GPSTracker.class).create().get();
        tracker.startTracking();
        // A last alerts request far in the future keeps "time since the last request" negative
        // during the drive. Half of Long.MAX_VALUE leaves headroom for arithmetic on it.
        tracker.lastAlertsRequestMillis = Long.MAX_VALUE / 2;
        try {
            // North along longitude -0.1 past radar 101 (51.51): the first fix lays the markers out
            for (double latitude : new double[] {51.500, 51.507, 51.5095, 51.511}) {
                // Three seconds of main-looper time pass before each location, so the tracker sees
                // the locations spaced in time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                Location location = fix(latitude, -0.1);
                location.setProvider(LocationManager.GPS_PROVIDER);
                // 10 m/s heading due north (bearing 0), matching the rising latitudes.
                location.setSpeed(10f);
                location.setBearing(0);
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                // The location goes through the shadow LocationManager to the tracker, which
                // passes it on to the tab, so the user's marker must be at each new latitude.
                shadowOf(locationManager).simulateLocation(location);
                idle();
                assertEquals(latitude, fragment.locationMarker.getPosition().latitude, 1e-9);
                assertEquals(db.activeRadars.size(), radarMarkers().size());
            }
            assertFalse(AppUtils.radarDialog.isShowing());
            // The poll on the passed radar (its 5 s countdown may already have closed it)
            assertTrue(ShadowDialog.getShownDialogs().contains(fragment.alertDialog));
            assertEquals(101, fragment.alertDialog.radar.radarId);
        } finally {
            // The tracker and the static radarDialog outlive the test, so they are torn down even
            // when an assertion fails.
            tracker.onDestroy();
            GPSTracker.locationTracker = null;
            AppUtils.radarDialog = null;
        }
    }

    @Test
    public void theNightModeButtonCyclesOffOnAuto() {
        View button = fragment.getView().findViewById(R.id.nightModeBarButton);
        Settings2 settings = Settings2.getInstance();
        assertEquals(1, settings.nightModeId);

        // The button cycles nightModeId 1 → 2 → 0 → 1. At 2, night mode is on and the map has a
        // style; back at 1, night mode is off and the style is null.
        button.performClick();
        idle();
        assertEquals(2, settings.nightModeId);
        assertTrue(NightModeManager.getInstance().nightMode);
        assertNotNull("night map style", fragment.googleMap.getMapStyle());

        button.performClick();
        idle();
        assertEquals(0, settings.nightModeId);

        button.performClick();
        idle();
        assertEquals(1, settings.nightModeId);
        assertFalse(NightModeManager.getInstance().nightMode);
        assertNull("day map style", fragment.googleMap.getMapStyle());
    }

    @Test
    public void hidingTheMapShowsTheRadarDrawing() {
        fragment.updateNearest(fix(radar.latitude + 0.002, radar.longitude), true, null);
        idle();

        // Hiding the map sets showMap to false, hides mapFragmentContainer and shows overlayView
        // in its place.
        fragment.getView().findViewById(R.id.showMapBarButton).performClick();
        idle();
        assertFalse(Settings2.getInstance().showMap);
        assertEquals(View.GONE, fragment.mapFragmentContainer.getVisibility());
        assertEquals(View.VISIBLE, fragment.overlayView.getVisibility());

        // The rings and the radars around are drawn in 2D, then in 3D (the map tilts too)
        RadarMapFragment.RadarOverlayView overlay = fragment.overlayView;
        // The overlay is measured and laid out at 1080×1600 so draw() has a size. A Canvas without
        // a bitmap is enough to run the drawing code.
        overlay.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 1080, 1600);
        overlay.draw(new Canvas());
        // A radar half a metre beyond another is drawn first, under it
        RadarAlert beyond = new RadarAlert(radar.radarId + 100000, radar.latitude - 0.000005, radar.longitude, radar.category, radar.speed, radar.name, 0, 0, 0, 0);
        db.activeRadars.add(beyond);
        overlay.draw(new Canvas());
        assertTrue(db.activeRadars.indexOf(beyond) < db.activeRadars.indexOf(radar));
        // The extra radar is removed so the shared list is back to the database's radars.
        db.activeRadars.remove(beyond);

        fragment.getView().findViewById(R.id.mapModeBarButton).performClick();
        idle();
        // The mode button switches radarDisplayMode to 1 and tilts the map camera to 45°.
        assertEquals(1, Settings2.getInstance().radarDisplayMode);
        assertEquals(45f, fragment.googleMap.getCameraPosition().tilt, 0.01);
        overlay.draw(new Canvas());

        fragment.getView().findViewById(R.id.showMapBarButton).performClick();
        idle();
        assertTrue(Settings2.getInstance().showMap);
        assertEquals(View.VISIBLE, fragment.mapFragmentContainer.getVisibility());
        assertEquals(View.GONE, fragment.overlayView.getVisibility());
    }
}
