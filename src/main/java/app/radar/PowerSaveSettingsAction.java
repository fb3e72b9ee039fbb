/*
 * Closes the battery saver dialog and opens the system battery saver settings screen.
 */
package app.radar;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.bridemex.radarbot.MainActivity;

/** Battery saver dialog: opens the battery saver settings. */
public final class PowerSaveSettingsAction implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public PowerSaveSettingsAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Unlike PowerSaveNoThanksAction, this does not call activity.finishLaunchApp afterwards.
        activity.startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
    }
}
