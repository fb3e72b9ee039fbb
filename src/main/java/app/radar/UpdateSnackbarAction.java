/*
 * Install button of the update snackbar: it asks the activity's app update manager to complete the
 * update that StoreUpdateListener found already downloaded.
 */
package app.radar;

import android.view.View;

import com.bridemex.radarbot.MainActivity;

/** The snackbar's install button: installs the downloaded update. */
public final class UpdateSnackbarAction implements View.OnClickListener {
    public final MainActivity activity;

    public UpdateSnackbarAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.appUpdateManager.completeUpdate();
    }
}
