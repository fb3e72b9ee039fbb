/*
 * Passes Play Core install-state updates to the main activity, which shows its update snackbar
 * once a store update has finished downloading.
 */
package app.radar;

import com.bridemex.radarbot.MainActivity;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

/** A store update finished downloading: offers to install it. */
public final class AppUpdateStateListener implements InstallStateUpdatedListener {
    public final MainActivity activity;

    public AppUpdateStateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateUpdate(InstallState state) {
        // Every other status is ignored, so the snackbar appears only when the download is
        // complete.
        if (state.installStatus() == InstallStatus.DOWNLOADED)
            activity.showUpdateSnackbar();
    }
}
