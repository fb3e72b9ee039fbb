/*
 * Handles the answer to the start-up database version check. Unless the service answers with
 * update equal to 1 while the activity is alive, the launch simply continues. Otherwise a dialog
 * asks whether to download the newer database. No and cancel continue the launch directly, while
 * yes hands over to UpdateDatabaseAction, whose onMessage calls finishLaunchApp.
 */
package app.radar;

import android.content.DialogInterface;

import com.bridemex.radarbot.MainActivity;
import com.bridemex.radars_uk_free.R;

import org.json.JSONObject;

import app.ui.dialog.CustomAlertDialog;
import network.ErrorInfo;

/** The web service's answer to the version check at start: a newer database is offered for download. */
public final class UpdateDatabaseCallback implements RadarWebApi.JsonCallback {
    public final MainActivity activity;

    public UpdateDatabaseCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(JSONObject response, ErrorInfo errorInfo) {
        // An error, no answer, or a missing key (optInt gives 0) all count as no update, so only
        // an explicit 1 shows the dialog; a destroyed activity cannot host one.
        if (errorInfo != null || response == null || response.optInt("update") != 1 || activity.isActivityDestroyed()) {
            activity.finishLaunchApp();
            return;
        }
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setTitle(R.string.update_database_title);
        builder.setMessage(R.string.update_database_text);
        builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.si, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // accept ignores its deep link, so null is passed.
                new UpdateDatabaseAction(activity).accept(null);
            }
        });
        builder.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finishLaunchApp();
            }
        });
        CustomAlertDialog dialog = new CustomAlertDialog(builder);
        // Cancelling the dialog also continues the launch, so start-up does not stall behind a
        // dismissed dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finishLaunchApp();
            }
        });
        dialog.show();
    }
}
