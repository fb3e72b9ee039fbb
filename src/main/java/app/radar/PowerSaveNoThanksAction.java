package app.radar;

import android.content.DialogInterface;

import com.bridemex.radarbot.MainActivity;

/** Battery saver dialog: closes it; the app goes on with its launch dialogs. */
public final class PowerSaveNoThanksAction implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public PowerSaveNoThanksAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finishLaunchApp();
    }
}
