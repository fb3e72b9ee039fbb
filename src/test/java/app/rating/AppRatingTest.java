/*
 * Tests AppRating's prompt rules through a BaseActivity under Robolectric. It checks how many runs
 * and how many days must pass before showIfNeeded shows the rating dialog. It also checks what
 * each dialog button does to the stored don't-show reason and to the intents started. setUp
 * empties CustomAlertDialog's static current dialog and pending queue, so a dialog left over from
 * one test cannot hold back the next test's prompt.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bridemex.radarbot.RadarApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import app.radar.BaseActivity;
import app.ui.dialog.CustomAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = RadarApp.class)
public class AppRatingTest {
    Application app;
    BaseActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // No dialog of an earlier test holds the queue
        CustomAlertDialog.currentDialog = null;
        CustomAlertDialog.pendingDialogs.clear();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    CustomAlertDialog shownDialog() {
        // The main looper is run first, so a dialog queued by showIfNeeded is really shown before
        // the latest one is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (CustomAlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search for the first EditText in a view tree. It returns null when the tree has
     * none.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The prompt was last shown (or first due) this many days ago. */
    void lastShownDaysAgo(int days) {
        // The time is written straight into AppRating's prefs. apply() updates the in-memory
        // values at once, so the very next showIfNeeded call sees it.
        AppRating.getInstance().prefs.edit()
                .putLong("last_time_open", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)).apply();
    }

    @Test
    public void promptShowsFromTheThirdRunThreeDaysApartAndClosingItAsksAgainLater() {
        // RadarApp's start counted the first run
        AppRating.initialize(app);
        // Four days is past the three-day gap, so only the run count can keep the prompt back
        // here.
        lastShownDaysAgo(4);
        assertFalse("two runs", AppRating.getInstance().showIfNeeded(activity, false));

        // This is the third counted run, and the gap has already passed, so the prompt shows.
        AppRating.initialize(app);
        assertTrue(AppRating.getInstance().showIfNeeded(activity, false));
        CustomAlertDialog prompt = shownDialog();
        assertTrue(prompt.isShowing());

        // Closed without an answer: not again at once, but after three more days
        prompt.cancel();
        // Straight after the cancel the prompt is refused. Setting the last time three days back
        // makes it due again.
        assertFalse(AppRating.getInstance().showIfNeeded(activity, false));
        lastShownDaysAgo(3);
        assertTrue(AppRating.getInstance().showIfNeeded(activity, false));
    }

    @Test
    public void ratingOpensTheStoreAndFeedbackMailsTheTextAndBothEndThePrompt() {
        AppRating.initialize(app);
        // Passing true shows the prompt after a single initialize, where false was refused in the
        // first test, so it bypasses at least the run-count check.
        AppRating.getInstance().showIfNeeded(activity, true);
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link ends with this app's package name as its id.
        assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
        // Choosing to rate stores REASON_ALREADY_RATING as the don't-show reason.
        assertEquals(AppRating.REASON_ALREADY_RATING, AppRating.getInstance().prefs.getInt(AppRating.DONT_SHOW_REASON, 0));

        AppRating.getInstance().showIfNeeded(activity, true);
        shownDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button stores REASON_WAS_GIVEN_FEEDBACK and then opens a second dialog for
        // the feedback text.
        assertEquals(AppRating.REASON_WAS_GIVEN_FEEDBACK, AppRating.getInstance().prefs.getInt(AppRating.DONT_SHOW_REASON, 0));
        CustomAlertDialog feedback = shownDialog();
        editText(feedback.getWindow().getDecorView()).setText("More cameras please");
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail is sent with ACTION_SENDTO and carries the typed text in EXTRA_TEXT.
        assertEquals("More cameras please", mail.getStringExtra(Intent.EXTRA_TEXT));

        lastShownDaysAgo(30);
        AppRating.initialize(app);
        AppRating.initialize(app);
        // Even after 30 days and two more runs the prompt stays away, because a don't-show reason
        // is stored.
        assertFalse(AppRating.getInstance().showIfNeeded(activity, false));
    }
}
