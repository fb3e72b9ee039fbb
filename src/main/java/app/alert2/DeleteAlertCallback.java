/*
 * Handles the server reply to an alert deletion for the owning view holder. Buttons are re-enabled
 * in every case. On success it shows a long toast, when the holder still has a context, and asks
 * GPSTracker.instance to reload alerts; on failure it shows the holder's error.
 */
package app.alert2;

import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radars_uk_free.R;

import app.radar.RadarWebApi;
import network.ErrorInfo;
import ui.ToastHelper;

import org.json.JSONObject;

public final class DeleteAlertCallback implements RadarWebApi.JsonCallback {
    public final AlertInfoViewHolder owner;

    public DeleteAlertCallback(AlertInfoViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(JSONObject response, ErrorInfo error) {
        AlertInfoViewHolder holder = this.owner;
        holder.setButtonsClickable(true);
        if (error == null) {
            if (holder.getContext() != null) {
                ToastHelper.makeText(holder.getContext(), R.string.alert_deleted_ok, 1).toast.show();
            }
            GPSTracker.instance.reloadAlerts();
        } else {
            holder.showError();
        }
    }
}
