/*
 * Tests CustomAlertDialog's show queue under Robolectric. A second dialog shown while one is up
 * waits until the first is closed by its button, and that button's listener gets its which value.
 * Destroying the activity under the dialog taken from the queue leaves no dialog counted as
 * showing.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bridemex.radars_uk_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.radar.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {

    @Test
    public void queuedDialogShowsItsTextAndItsButtonRunsTheListenerThenTheNextShows() {
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = screen.get();
        List<Integer> clicks = new ArrayList<>();

        CustomAlertDialog first = new CustomAlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Leave the app?")
                .setButton(DialogInterface.BUTTON_POSITIVE, "Yes", (dialog, which) -> clicks.add(which))
                .show();
        CustomAlertDialog second = new CustomAlertDialog.Builder(activity).setTitle("Next").show();
        // The main looper is run so the work of both show calls is done before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The second dialog waits in the queue while the first is shown
        assertTrue(first.isShowing());
        assertFalse(second.isShowing());
        TextView title = first.findViewById(R.id.dialog_title);
        TextView message = first.findViewById(R.id.dialog_message);
        assertEquals("Exit", title.getText().toString());
        assertEquals("Leave the app?", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        // No negative button was set, so it is hidden.
        assertEquals(View.GONE, first.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The listener ran exactly once, with BUTTON_POSITIVE as its which value.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals("Next", ((TextView) second.findViewById(R.id.dialog_title)).getText().toString());

        // The screen closes under the dialog that came from the queue: the queue is free again
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CustomAlertDialog.isShowingDialog());
    }
}
