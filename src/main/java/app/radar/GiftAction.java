/*
 * Shows a dialog with a fixed title and message about a received gift, and a single Accept button
 * that has no listener of its own.
 */
package app.radar;

import android.content.DialogInterface;

import com.bridemex.radarbot.MainActivity;
import com.bridemex.radars_uk_free.R;

import app.ui.dialog.CustomAlertDialog;

/** Tells the user that a gift sent by a push message was granted. */
public final class GiftAction implements Runnable {
    public final MainActivity activity;
    public final String giftId;

    public GiftAction(MainActivity activity, String giftId) {
        this.activity = activity;
        this.giftId = giftId;
    }

    @Override
    public final void run() {
        // Built on the activity passed in, so it shows over that screen and not over
        // BaseActivity.currentActivity.
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setTitle(R.string.gift_received_title);
        builder.setMessage(R.string.gift_received_text);
        builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.accept, null);
        new CustomAlertDialog(builder).show();
    }
}
