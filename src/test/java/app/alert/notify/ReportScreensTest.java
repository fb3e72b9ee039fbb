/*
 * Drives the reporting screens under Robolectric against a local RadarWebServer and checks what
 * the server's state records. Each test starts the server on the default port in setUp and stops
 * it in tearDown. Setup also loads the sample country and clears the dynamic radars, the tracker
 * and the static dialog queue, so nothing carries over between tests. Helpers open a screen, type
 * and send, read the shown dialog and pick spinner values. Sends run off the main thread, so
 * results are awaited with waitUntil rather than checked at once.
 */
package app.alert.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.loadSampleCountry;
import static testsupport.TestSupport.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radarbot.RadarApp;
import com.bridemex.radarbot.ui.AlertTypeButton;
import com.bridemex.radarbot.useralerts.EditRadarActivity;
import com.bridemex.radarbot.useralerts.NotifyAlertActivity;
import com.bridemex.radarbot.useralerts.PlaceUserMarkActivity;
import com.bridemex.radars_uk_free.R;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

import app.alert.RadarAlert;
import app.alert.RadarDatabase;
import app.ui.dialog.CustomAlertDialog;
import server.RadarWebServer;
import server.ServerState;

/**
 * The reporting screens (notify an alert, new radar, report a problem, place a mark)
 * sending to the web service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadarApp.class)
public class ReportScreensTest {

    /** Parliament Square, Westminster, in the stand-in's places. */
    static final double LAT = 51.5005, LON = -0.1270;

    Context context;
    RadarWebServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        loadSampleCountry();
        // Drops any dynamic radars left by an earlier test, so the tracker's list is filled only
        // by this test's sends.
        RadarDatabase.getInstance().setDynamicRadars(null);
        // Clears the static tracker, so a test that builds none sees none.
        GPSTracker.instance = null;
        // The dialog queue is static and outlives a test
        CustomAlertDialog.currentDialog = null;
        CustomAlertDialog.pendingDialogs.clear();
        // start returns the server, and that running instance is kept for storedAlerts and stop.
        server = new RadarWebServer(RadarWebServer.DEFAULT_PORT).start();
    }

    @After
    public void tearDown() {
        server.stop();
        GPSTracker.instance = null;
    }

    /**
     * A GPS fix at the given point moving at speed 12.5, which the first test expects back as the
     * string 12.5000.
     */
    Location fix(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(12.5f);
        return location;
    }

    /**
     * Returns the alerts the server holds within radius 1 of the test point; every alert in these
     * tests is sent from that point.
     */
    List<ServerState.Alert> storedAlerts() {
        return server.state.alertsNear(LAT, LON, 1);
    }

    <T extends Fragment> T screenOf(FragmentActivity activity) {
        // Idles first, so pending fragment transactions are committed and the screen is attached
        // to the content view.
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The new-alert screen as the floating overlay's button opens it, with the given type tapped. */
    ActivityController<NotifyAlertActivity> openNotify(int type) {
        Intent intent = NotifyAlertActivity.createIntent(context, fix(LAT, LON));
        ActivityController<NotifyAlertActivity> controller = Robolectric.buildActivity(NotifyAlertActivity.class, intent).setup();
        NotifyAlertFragment screen = screenOf(controller.get());
        // Every visible button of that type on every page is clicked, and the assertion below
        // fails if none was found.
        for (NotifyAlertFragment.AlertPage page : screen.pages)
            for (AlertTypeButton button : page.buttons)
                if (button.getVisibility() == android.view.View.VISIBLE && button.getAlertType() == type)
                    button.performClick();
        assertEquals(type, screen.alertType);
        return controller;
    }

    void send(Activity activity, String text) {
        ((TextView) activity.findViewById(R.id.editText)).setText(text);
        activity.findViewById(R.id.sendButton).performClick();
    }

    /**
     * Reads a view of the dialog currently shown, and fails with a null pointer if no dialog is
     * up.
     */
    String dialogText(int id) {
        return ((TextView) CustomAlertDialog.currentDialog.findViewById(id)).getText().toString();
    }

    @Test
    public void alertsOfTwoTypesAreStoredAndTheTrackerListsThem() throws Exception {
        // The tracker is created as a service and given a fix and car mode before any send, so it
        // exists when the server's answers arrive.
        GPSTracker tracker = Robolectric.buildService(GPSTracker.class).create().get();
        tracker.lastLocation = fix(LAT, LON);
        tracker.inCarMode = true;

        // A police control goes at once
        ActivityController<NotifyAlertActivity> police = openNotify(3);
        send(police.get(), "Checkpoint");
        // The screen closes at once while the alert is stored asynchronously, hence the wait.
        assertTrue(police.get().isFinishing());
        waitUntil("police control stored", () -> storedAlerts().size() == 1);
        ServerState.Alert stored = storedAlerts().get(0);
        assertEquals(3, stored.type);
        assertEquals("Checkpoint", stored.text);
        // The fix's speed reaches the server formatted with four decimals.
        assertEquals("12.5000", stored.fix.get("speed"));

        // A mobile radar goes when the 5 s bar is full
        ActivityController<NotifyAlertActivity> radar = openNotify(0);
        send(radar.get(), "");
        // A mobile radar first shows the countdown dialog instead of sending.
        assertEquals(context.getString(R.string.dialog_send_radar_fix_title), dialogText(R.id.dialog_title));
        // Only the police control is stored so far, because nothing is sent before the countdown
        // ends.
        assertEquals(1, storedAlerts().size());
        // Robolectric plays the frames of the 5 s countdown while idling
        waitUntil("mobile radar stored", () -> storedAlerts().size() == 2);
        assertTrue(radar.get().isFinishing());

        // The answer has the tracker refresh its alerts: both are listed
        waitUntil("tracker lists both", () -> RadarDatabase.getInstance().dynamicRadars.size() == 2);
    }

    @Test
    public void otherAlertWithoutTextIsRefused() throws Exception {
        ActivityController<NotifyAlertActivity> controller = openNotify(7);
        // Text of two spaces counts as no comment.
        send(controller.get(), "  ");

        // The error dialog shows in place of a send, and the screen stays open.
        assertEquals(context.getString(R.string.error_no_commentario_nuevo_radar), dialogText(R.id.dialog_message));
        assertFalse(controller.get().isFinishing());
        // Gives any send started in the background time to reach the server before asserting that
        // none did.
        Thread.sleep(300);
        idle();
        assertTrue(storedAlerts().isEmpty());
    }

    @Test
    public void leavingTheScreenDuringTheCountdownStopsTheSend() throws Exception {
        ActivityController<NotifyAlertActivity> controller = openNotify(0);
        send(controller.get(), "");
        // The countdown dialog is up, so the send is still pending.
        assertTrue(CustomAlertDialog.currentDialog.isShowing());

        // The user leaves the screen, then the countdown runs out
        controller.pause();
        idle();
        Thread.sleep(300);
        idle();

        // Neither the finish nor the send that the end of the countdown would trigger has
        // happened.
        assertFalse(controller.get().isFinishing());
        assertTrue(storedAlerts().isEmpty());
    }

    /**
     * Selects the first item equal to value, so the boxed value must equal an item, as 50 does for
     * the speed spinner. The selection is set without animation, then an idle lets the selection
     * listeners run. A value that is missing fails the test.
     */
    void select(Spinner spinner, Object value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i, false);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + value + " in the spinner");
    }

    @Test
    public void newRadarAndProblemReportReachTheServer() throws Exception {
        // New radar, from the map tab's button: a section control limited to 50 with a comment
        Intent intent = EditRadarActivity.createIntent(context, 2, 0, LAT, LON, null, null);
        EditRadarActivity newRadar = Robolectric.buildActivity(EditRadarActivity.class, intent).setup().get();
        EditRadarFragment screen = screenOf(newRadar);
        // The address is looked up after the screen opens, so the test waits for it before
        // sending.
        waitUntil("address found", () -> "Parliament Square, Westminster, London".equals(screen.addressText.getText().toString()));
        select(screen.speedSpinner, 50);
        screen.micEditText.setText("Behind the bridge");
        newRadar.findViewById(R.id.sendButton).performClick();
        // Reports are stored asynchronously, and the count rises from 0 to 1.
        waitUntil("new radar stored", () -> server.state.radarReports().size() == 1);
        ServerState.RadarReport added = server.state.radarReports().get(0);
        // The first report is marked new and carries the type, speed, point, address and comment
        // the screen was given.
        assertTrue(added.newRadar);
        assertEquals(2, added.type);
        assertEquals(50, added.speed);
        assertEquals(LAT, added.radarLatitude, 1e-6);
        assertEquals(LON, added.radarLongitude, 1e-6);
        assertEquals("Parliament Square, Westminster, London", added.address);
        assertEquals("Behind the bridge", added.text);

        // Problem with a database radar, as its popup opens the screen: wrong speed, 70
        RadarAlert radar = RadarDatabase.getInstance().radars.get(0);
        // This screen is opened with its arguments under the fragment's keys inside an "args"
        // extra, instead of through createIntent.
        Bundle args = new Bundle();
        args.putInt(EditRadarFragment.KEY_MODE, 0);
        args.putInt(EditRadarFragment.KEY_PROBLEM, 1);
        args.putParcelable(EditRadarFragment.KEY_SOURCE_RADAR, new EditRadarFragment.RadarData(radar));
        EditRadarActivity report = Robolectric.buildActivity(EditRadarActivity.class,
                new Intent(context, EditRadarActivity.class).putExtra("args", args)).setup().get();
        EditRadarFragment problem = screenOf(report);
        // Picking the array's second entry sets problemType to 2, the value the server then
        // records as the problem.
        select(problem.problemSpinner, context.getResources().getStringArray(R.array.problem_radar)[1]);
        assertEquals(2, problem.problemType);
        select(problem.speedSpinner, 70);
        report.findViewById(R.id.sendButton).performClick();
        waitUntil("report stored", () -> server.state.radarReports().size() == 2);
        ServerState.RadarReport stored = server.state.radarReports().get(1);
        // The second report is not new, and it points back at the database radar by id and by
        // position.
        assertFalse(stored.newRadar);
        assertEquals(2, stored.problem);
        assertEquals(radar.radarId, stored.radarId);
        assertEquals(radar.latitude, stored.latitude, 1e-6);
        assertEquals(70, stored.speed);
    }

    @Test
    public void dictationFillsTheCommentAndClosingTheScreenStopsIt() {
        // A recognition service is registered with the package manager and audio recording is
        // granted, so the screen finds a recognizer and its mic button can start listening.
        ComponentName recognizer = new ComponentName("com.example.voice", "com.example.voice.Recognizer");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(context.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = EditRadarActivity.createIntent(context, 2, 0, LAT, LON, null, null);
        ActivityController<EditRadarActivity> controller = Robolectric.buildActivity(EditRadarActivity.class, intent).setup();
        EditRadarFragment screen = screenOf(controller.get());
        screen.micEditText.micButton.performClick();
        assertTrue(screen.micEditText.listening);
        // The recognizer hands over only its final result
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("Behind the bridge")));
        // Hands the results to the recognizer the screen created last.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals("Behind the bridge", screen.micEditText.getText());
        // Destroying the activity must turn listening off.
        controller.pause().stop().destroy();
        assertFalse(screen.micEditText.listening);
    }

    @Test
    public void pickedPointComesBackToTheScreen() throws Exception {
        Intent intent = EditRadarActivity.createIntent(context, 2, 0, LAT, LON, null, null);
        EditRadarActivity editor = Robolectric.buildActivity(EditRadarActivity.class, intent).setup().get();
        EditRadarFragment screen = screenOf(editor);
        waitUntil("address found", () -> "Parliament Square, Westminster, London".equals(screen.addressText.getText().toString()));
        editor.findViewById(R.id.button_map).performClick();
        // Captures the intent that the map button started for a result, so the map screen can be
        // built from it and its answer handed back.
        Intent mapIntent = shadowOf(editor).getNextStartedActivityForResult().intent;

        // The map opens on the radar's point; the user drags it to Reading and confirms
        PlaceUserMarkActivity map = Robolectric.buildActivity(PlaceUserMarkActivity.class, mapIntent).setup().get();
        idle();
        assertEquals(LAT, map.googleMap.getCameraPosition().target.latitude, 1e-9);
        map.googleMap.dragTo(new CameraPosition(new LatLng(51.4550, -0.9800), 17f, 0f, 0f));
        map.findViewById(R.id.button_ok).performClick();
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());

        // Delivers the map's result intent back to the editor as its activity result, which moves
        // the radar's point.
        shadowOf(editor).receiveResult(mapIntent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals(51.4550, screen.modifiedRadar.latitude, 1e-9);
        assertEquals(-0.9800, screen.modifiedRadar.longitude, 1e-9);
        // A new address is then looked up asynchronously for the moved point.
        waitUntil("new address", () -> "A4 Bath Road, Reading".equals(screen.addressText.getText().toString()));
    }
}
