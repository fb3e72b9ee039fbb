package app.alert2;

import android.content.DialogInterface;

/**
 * "Update now" on the update offer: runs the update.
 */
public final class UpdateNowClickListener implements DialogInterface.OnClickListener {
    public final UpdateDialogFragment owner;

    public UpdateNowClickListener(UpdateDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.runUpdateAction();
    }
}
