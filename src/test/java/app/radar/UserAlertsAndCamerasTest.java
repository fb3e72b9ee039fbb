/*
 * Tests two tabs against a local RadarWebServer under Robolectric. The user alerts list is filled
 * from alerts reported straight into the server's state and fetched through a GPSTracker. The road
 * cameras list is read from the sample country's database and walked from state to road to camera
 * pictures. Each test starts from a freshly loaded sample country with the RadarDatabase alert
 * lists emptied, a started server and a new Host activity. tearDown stops the server and clears
 * the static tracker so none carries over into the next test.
 */
package app.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.loadSampleCountry;
import static testsupport.TestSupport.waitUntil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radarbot.RadarApp;
import com.bridemex.radars_uk_free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.alert.RadarAlert;
import app.alert.RadarDatabase;
import app.image.ImageLoader;
import network.DeviceId;
import server.CameraImages;
import server.RadarWebServer;
import testsupport.TestSupport.Host;

/**
 * The user alerts tab (alerts from the web service stand-in, through the tracker) and the
 * road cameras tab (the sample country's road_cameras_v2.db, pictures from the stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadarApp.class)
public class UserAlertsAndCamerasTest {

    Context context;
    RadarWebServer server;
    Host host;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        loadSampleCountry();
        // The alerts of earlier tests are gone
        RadarDatabase.getInstance().setDynamicRadars(null);
        RadarDatabase.getInstance().setSpeedCameras(null);
        // The server is started before the host activity is built, so it is already listening when
        // any screen first asks it for data.
        server = new RadarWebServer(RadarWebServer.DEFAULT_PORT).start();
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // GPSTracker.instance is static; clearing it keeps a service built by one test from being
        // found by the next.
        GPSTracker.instance = null;
    }

    /** Shows a tab and returns the screen its host shows. */
    Fragment open(BackAwareFragment tab) {
        // commitNow attaches the tab at once, and idle() lets the tab add its own child screen.
        // The result is whatever sits in R.id.fragment_container, and the caller casts it to the
        // screen type it expects.
        host.getSupportFragmentManager().beginTransaction().add(R.id.container, tab).commitNow();
        idle();
        return tab.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    // ----- User alerts

    List<Integer> ids(UserAlertsFragment list) {
        List<Integer> ids = new ArrayList<>();
        // Ids are taken in the adapter's own order, so comparing against a list checks ordering as
        // well as content.
        for (RadarAlert alert : list.adapter.alerts) ids.add(alert.id);
        return ids;
    }

    @Test
    public void alertListsShowTheServersAlertsAndANewOneAfterTheRefresh() throws Exception {
        // Alerts reported under this device id count as the driver's own. The test expects them to
        // show the user icon and to appear under "My alerts".
        String me = DeviceId.getDeviceId(context);
        int jam = server.state.reportAlert("someone", "uk", 1, 51.5010, -0.1210, "Slow traffic", Collections.emptyMap()).id;
        int mine = server.state.reportAlert(me, "uk", 3, 51.5020, -0.1190, "Checkpoint", Collections.emptyMap()).id;
        GPSTracker tracker = Robolectric.buildService(GPSTracker.class).create().get();
        Location here = new Location("gps");
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        // Setting lastLocation directly gives the tracker a position near both alerts without
        // waiting for a location update.
        tracker.lastLocation = here;

        UserAlertsFragment list = (UserAlertsFragment) open(new UserAlertsActivity());
        // Nothing asked yet: the one message row
        assertEquals(1, list.adapter.getCount());
        // The message row has no alert behind it, so getItem returns null for it.
        assertNull(list.adapter.getItem(0));
        assertEquals(context.getString(R.string.no_alerts_message), text(list.adapter.getView(0, null, list.alertList), R.id.text));

        // The tracker's answer comes as the refresh broadcast
        tracker.reloadAlerts();
        // The answer arrives asynchronously, so the test polls until both alerts are in the
        // adapter.
        waitUntil("both alerts listed", () -> list.adapter.alerts.size() == 2);
        assertEquals(Arrays.asList(jam, mine), ids(list));
        View row = list.adapter.getView(0, null, list.alertList);
        // The type label is the alert_name entry at the alert's type, which is index 1 for the
        // jam.
        assertEquals(context.getResources().getStringArray(R.array.alert_name)[1], text(row, R.id.typeTextLabel));
        assertEquals("Slow traffic", text(row, R.id.alertTextLabel));
        // For another reporter's alert the user icon is GONE; for the driver's own alert on the
        // next row it is VISIBLE.
        assertEquals(View.GONE, row.findViewById(R.id.userIcon).getVisibility());
        View myRow = list.adapter.getView(1, null, list.alertList);
        assertEquals(View.VISIBLE, myRow.findViewById(R.id.userIcon).getVisibility());

        // "My alerts" holds only the driver's own
        list.tabButtons[1].performClick();
        assertEquals(Collections.singletonList(mine), ids(list));

        // A new alert on the server shows after a swipe, when the refresh broadcast comes
        int added = server.state.reportAlert(me, "uk", 7, 51.5005, -0.1200, "Oil on the road", Collections.emptyMap()).id;
        // Calling the listener directly does what a swipe would, without any touch events.
        list.refreshListener.onRefresh();
        waitUntil("the new alert listed", () -> ids(list).contains(added));
        // The list is still on "My alerts", so it holds two alerts: mine and added. Switching back
        // to the first tab shows all three.
        assertEquals(2, list.adapter.getCount());
        assertTrue(!list.refreshLayout.isRefreshing());
        list.tabButtons[0].performClick();
        assertEquals(3, list.adapter.getCount());
    }

    @Test
    public void aSwipeBeforeTheFirstFixEndsTheRefresh() {
        // The tracker is created, but no lastLocation is ever set, so there is no fix yet.
        Robolectric.buildService(GPSTracker.class).create();
        UserAlertsFragment list = (UserAlertsFragment) open(new UserAlertsActivity());
        list.refreshLayout.setRefreshing(true);
        list.refreshListener.onRefresh();
        // With no fix to fetch alerts for, onRefresh has to turn the indicator off itself; nothing
        // else would end it.
        assertFalse(list.refreshLayout.isRefreshing());
    }

    // ----- Road cameras

    List<Object> items(CameraListFragment screen) {
        List<Object> items = new ArrayList<>();
        // Items are gathered by position. At the state and road levels they are compared as
        // strings.
        for (int i = 0; i < screen.adapter.getCount(); i++) items.add(screen.adapter.getItem(i));
        return items;
    }

    CameraListFragment tap(CameraListFragment screen, int position) {
        // The click goes in with a null view, and the position also serves as the row id. idle()
        // lets the next level commit. It is looked up in the parent's container because the tapped
        // screen is replaced there, not updated in place.
        screen.onItemClick(screen.listView, null, position, position);
        idle();
        return (CameraListFragment) screen.getParentFragment().getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void cameraListWalksStateRoadImageAndBack() throws Exception {
        // The second M4 camera's picture is gone from the server
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfig.DataStore.databasePath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // The row is changed before the tab opens, so the camera list built later reads the
            // new source.
            db.execSQL("UPDATE Cameras SET source = ? WHERE id_incidence = ?",
                    new Object[]{"http://localhost:8089/cameras/gone.png", "M4 J11"});
        }
        StartFragmentHost tab = new StartFragmentHost();
        CameraListFragment states = (CameraListFragment) open(tab);
        assertEquals(Arrays.asList("Berkshire", "Greater London", "West Midlands"), items(states));
        assertEquals("Berkshire", text(states.adapter.getView(0, null, states.listView), R.id.text));

        CameraListFragment roads = tap(states, 0);
        // mode 1 is the road level for the tapped state. Tapping index 1 (M4) next gives mode 2,
        // the cameras of that road.
        assertEquals(1, roads.mode);
        assertEquals(Arrays.asList("A4", "M4"), items(roads));

        CameraListFragment cameras = tap(roads, 1);
        assertEquals(2, cameras.mode);
        assertEquals(2, cameras.adapter.getCount());
        // At the camera level the adapter's items are ImageLoader objects, each holding its own
        // bitmap and loading flag.
        ImageLoader j10 = (ImageLoader) cameras.adapter.getItem(0);
        ImageLoader j11 = (ImageLoader) cameras.adapter.getItem(1);
        assertEquals("M4 J10", j10.id_incidence);

        // Binding the cells starts their pictures' loads (the list's own layout may already have)
        ListView list = cameras.listView;
        View cell0 = cameras.adapter.getView(0, null, list);
        cameras.adapter.getView(1, null, list);
        assertEquals("M4 J10 - Winnersh Triangle", text(cell0, R.id.nameText));
        // Both loads run asynchronously, so the test polls both flags before looking at the
        // bitmaps.
        waitUntil("pictures loaded", () -> !j10.loading && !j11.loading);
        assertNotNull(j10.bitmap);
        // The loaded picture keeps the width the server serves, CameraImages.WIDTH.
        assertEquals(CameraImages.WIDTH, j10.bitmap.getWidth());
        // The missing picture shows the error image
        assertNotNull(ImageLoader.errorBitmap);
        // The failed load leaves the shared static errorBitmap in the loader, the same instance
        // and not a copy.
        assertSame(ImageLoader.errorBitmap, j11.bitmap);
        // Reload: the spinner shows until the picture is there again
        cell0.findViewById(R.id.reloadButton).performClick();
        // Straight after the click the load is in flight, and the cell already shows the spinner.
        assertTrue(j10.loading);
        assertEquals(View.VISIBLE, cell0.findViewById(R.id.loadingIndicator).getVisibility());
        waitUntil("picture reloaded", () -> !j10.loading);
        // Binding again with the same cell as convertView refreshes it, and once the load is done
        // the spinner is hidden.
        cameras.adapter.getView(0, cell0, list);
        assertEquals(View.INVISIBLE, cell0.findViewById(R.id.loadingIndicator).getVisibility());

        // Back steps up a level at a time, then the tab no longer takes it
        assertTrue(tab.onBackPressed());
        idle();
        CameraListFragment back = (CameraListFragment) tab.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(1, back.mode);
        assertEquals(Arrays.asList("A4", "M4"), items(back));
        assertTrue(tab.onBackPressed());
        idle();
        back = (CameraListFragment) tab.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(0, back.mode);
        assertTrue(!tab.onBackPressed());
    }
}
