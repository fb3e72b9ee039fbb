/*
 * Feeds RecorderFragment location fixes through LocalBroadcastManager, the way the tracker sends
 * them. It then checks the shown speeds and the graph, saving a trip under a name or the default
 * one, listing, reloading and deleting it. Fixes go out with sendBroadcastSync, so the fragment
 * has handled each one before the next line runs. Dialogs are answered by finding the latest one
 * through ShadowDialog and clicking its own button ids. The main looper is then idled so the next
 * dialog or list update is in place.
 */
package app.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.loadSampleCountry;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridemex.radarbot.RadarApp;
import com.bridemex.radars_uk_free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;

import app.alert.RadarDatabase;
import testsupport.TestSupport.Host;

/**
 * The trip recorder tab, fed as the tracker feeds it (location broadcasts): speeds and
 * graph, save under a name, list, load, delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadarApp.class)
public class RecorderFragmentTest {

    Context context;
    RadarDatabase db;
    RecorderFragment recorder;
    /**
     * A fixed start in milliseconds: each fix's time is start plus its second times 1000, so the
     * timing does not depend on the clock.
     */
    long start = 1_700_000_000_000L;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        loadSampleCountry();
        db = RadarDatabase.getInstance();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        recorder = new RecorderFragment();
        host.getSupportFragmentManager().beginTransaction().add(R.id.container, recorder).commitNow();
        idle();
    }

    /** One fix of the drive, as GPSTracker.sendLocation broadcasts it. */
    void drive(int second, float metresPerSecond) {
        Location location = new Location("gps");
        // Latitude grows with the second, so every fix is at a new place along one line of
        // longitude.
        location.setLatitude(51.5 + second * 0.0002);
        location.setLongitude(-0.12);
        location.setSpeed(metresPerSecond);
        location.setTime(start + second * 1000L);
        // Even seconds go out as foreground updates and odd ones as background updates, so the
        // recorder is fed both kinds of broadcast.
        Intent intent = new Intent(second % 2 == 0 ? "GPSLocationUpdateMessage" : "GPSLocationBackgroundUpdateMessage");
        intent.putExtra("GPSLocationExtra", location);
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    /** Clicks a button of the dialog on top (CustomAlertDialog's own button ids). */
    void answer(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must still be showing, so a click never lands on one that has already closed.
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    void saveAs(String name) {
        // The save button opens the name dialog; the given name is typed in and confirmed with the
        // positive button.
        recorder.saveButton.performClick();
        idle();
        findEditText().setText(name);
        answer(R.id.dialog_positive_button);
    }

    EditText findEditText() {
        // Breadth-first search over the latest dialog's views. The test fails if there is no
        // EditText.
        android.view.View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(root);
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view instanceof EditText) return (EditText) view;
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) views.add(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        throw new AssertionError("no name field");
    }

    String shown(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void recordsADriveAndSavesListsLoadsAndDeletesIt() {
        recorder.recordButton.performClick();
        idle();
        assertTrue(recorder.recording);
        // 10, 20, 30 and 25 m/s a second apart: 60 m in 3 s, so 20 m/s on average
        drive(0, 10);
        drive(1, 20);
        drive(2, 30);
        // A paused recorder ignores the fixes
        recorder.pauseButton.performClick();
        drive(3, 50);
        recorder.pauseButton.performClick();
        // The paused 50 m/s fix is dropped, so the max stays 30. The fix for second 3 is sent
        // again at 25 m/s and becomes the current speed.
        drive(3, 25);
        idle();
        // The current speed is the converted value cut to an int, while the average and the max go
        // through formatSpeed.
        assertEquals("" + (int) db.convertSpeed(25), shown(recorder.currentSpeedText));
        assertEquals(db.formatSpeed(20), shown(recorder.averageSpeedText));
        assertEquals(db.formatSpeed(30), shown(recorder.maxSpeedText));
        assertEquals(db.speedUnit, shown(recorder.unitText));
        assertEquals(4, recorder.graphView.series.d());
        // The graph draws
        recorder.graphView.layout(0, 0, 600, 300);
        recorder.graphView.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));

        // Stop: no interstitial filled, the save question comes; yes, then the name
        recorder.recordButton.performClick();
        idle();
        assertFalse(recorder.recording);
        assertFalse(recorder.adShowing);
        // The first positive answer says yes to the save question, and the second confirms the
        // typed name.
        answer(R.id.dialog_positive_button);
        findEditText().setText("To work");
        answer(R.id.dialog_positive_button);
        assertEquals(1, recorder.records.size());
        assertEquals("To work", recorder.records.get(0).name);
        assertTrue(recorder.loadButton.isEnabled());
        // The record's file name maps to a file path, and saving wrote that file to disk.
        String file = Record.getFilePath(recorder.records.get(0).fileName);
        assertTrue(new File(file).exists());

        // A second, short drive saved without a name takes the default name
        recorder.recordButton.performClick();
        // The second drive is a single fix at 5 m/s.
        drive(10, 5);
        recorder.recordButton.performClick();
        idle();
        // The save question is refused here; the trip is saved afterwards through the save button.
        answer(R.id.dialog_negative_button);
        // The start is set one hour after the first record's date, so the two saved records differ
        // in date.
        recorder.startDate = new Date(recorder.records.get(0).date.getTime() + 3_600_000L);
        recorder.saveButton.setEnabled(true);
        // A name of only spaces is treated as blank and takes the nonamed_record string.
        saveAs("  ");
        assertEquals(2, recorder.records.size());
        assertEquals(context.getString(R.string.nonamed_record), recorder.records.get(1).name);

        // The list shows both; tapping the first loads it back with the same values
        recorder.loadButton.performClick();
        idle();
        // The record list dialog is found under the empty tag.
        RecordListDialog list = (RecordListDialog) recorder.getFragmentManager().findFragmentByTag("");
        assertEquals(2, list.listView.getAdapter().getCount());
        android.view.View cell = list.listView.getAdapter().getView(0, null, list.listView);
        // The cell's title is formatTitle of the record's name and date.
        assertEquals(Record.formatTitle("To work", recorder.records.get(0).date), shown(cell.findViewById(R.id.text)));
        list.onItemClick(list.listView, cell, 0, 0);
        idle();
        assertEquals("To work", recorder.name);
        // Loading restores all four recorded steps. Average 20, max 30 and distance 60 come out
        // the same as when the trip was recorded.
        assertEquals(4, recorder.steps.size());
        assertEquals(db.formatSpeed(20), shown(recorder.averageSpeedText));
        assertEquals(db.formatSpeed(30), shown(recorder.maxSpeedText));
        assertEquals(60f, recorder.distance, 0.01f);

        // A long tap deletes it after the question
        recorder.loadButton.performClick();
        idle();
        list = (RecordListDialog) recorder.getFragmentManager().findFragmentByTag("");
        // The long click passes a null view; only the position selects the record to delete.
        list.onItemLongClick(list.listView, null, 0, 0);
        idle();
        answer(R.id.dialog_positive_button);
        assertFalse(new File(file).exists());
        assertEquals(1, recorder.records.size());
        // After the delete, only the unnamed trip is left, now at index 0.
        assertEquals(context.getString(R.string.nonamed_record), recorder.records.get(0).name);
    }
}
