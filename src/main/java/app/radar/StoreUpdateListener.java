/*
 * Reacts to the Play store's app update info. An update that is already downloaded is offered for
 * install through the activity's snackbar. Otherwise, an available update that allows the flexible
 * type starts a flexible update flow.
 */
package app.radar;

import android.content.IntentSender;

import com.bridemex.radarbot.MainActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

/** The store's answer: a downloaded update is offered, an available one starts downloading (request 1003). */
public final class StoreUpdateListener implements OnSuccessListener<AppUpdateInfo> {
    public final MainActivity activity;

    public StoreUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(AppUpdateInfo info) {
        // A finished download is checked first, so no second flow starts for an update that only
        // waits to be installed.
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            activity.showUpdateSnackbar();
        } else if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                // The activity gets request code 1003 back with this flow's result; if the intent
                // cannot be sent, nothing further happens.
                activity.appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, 1003);
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
    }
}
