/*
 * Keeps prompts from piling up through two MainActivity fields: resolvingGps marks a system prompt
 * in progress and gpsResolveDialog holds the app's own dialog. If either is set, accept returns at
 * once. A system prompt that fails to start falls back to the dialog.
 */
package app.radar;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

import androidx.core.util.Consumer;

import com.bridemex.radarbot.MainActivity;
import com.bridemex.radars_uk_free.R;
import com.google.android.gms.common.api.ResolvableApiException;

import app.location.LocationTracker;
import app.ui.dialog.CustomAlertDialog;

/**
 * The location is off. A resolvable failure lets the system ask the user (request 1000, answered in
 * MainActivity.onActivityResult); otherwise a dialog offers the location settings.
 */
public final class GpsRequestCallback implements Consumer<Exception> {
    public final MainActivity activity;
    public final LocationTracker tracker;

    public GpsRequestCallback(MainActivity activity, LocationTracker tracker) {
        this.activity = activity;
        this.tracker = tracker;
    }

    @Override
    public final void accept(Exception e) {
        if (activity.resolvingGps || activity.gpsResolveDialog != null)
            return;
        if (e instanceof ResolvableApiException) {
            try {
                // Set before starting, so any failure that arrives while the system prompt is open
                // is ignored.
                activity.resolvingGps = true;
                ((ResolvableApiException) e).startResolutionForResult(activity, 1000);
                return;
            } catch (IntentSender.SendIntentException ignored) {
                // The system prompt could not start, so the flag is cleared and the code falls
                // through to the dialog.
                activity.resolvingGps = false;
            }
        }
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.gps_disabled_text);
        builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.goto_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared before leaving, so a later failure can show the dialog again.
                activity.gpsResolveDialog = null;
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        activity.gpsResolveDialog = new CustomAlertDialog(builder);
        activity.gpsResolveDialog.show();
    }
}
