/*
 * Records the current wall-clock time in the owning dialog's lastShownTime whenever that dialog is
 * cancelled.
 */
package app.radar;

import android.content.DialogInterface;

public class CancelTimeListener implements DialogInterface.OnCancelListener {
    public final RadarAlertDialog owner;

    public CancelTimeListener(RadarAlertDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.lastShownTime = System.currentTimeMillis();
    }
}
