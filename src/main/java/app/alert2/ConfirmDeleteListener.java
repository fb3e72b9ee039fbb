/*
 * Positive-button handler of the delete confirmation dialog: it disables the holder's buttons,
 * then posts the alert id as id_alerta, together with the base form params, to
 * ws_remove_alert.php, and DeleteAlertCallback re-enables the buttons and reports the result.
 */
package app.alert2;

import android.content.DialogInterface;

import app.radar.RadarWebApi;

public final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final AlertInfoViewHolder owner;

    public ConfirmDeleteListener(AlertInfoViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AlertInfoViewHolder holder = this.owner;
        holder.setButtonsClickable(false);
        int alertId = holder.alert.id;
        DeleteAlertCallback callback = new DeleteAlertCallback(holder);
        RadarWebApi.FormParams params = RadarWebApi.baseParams();
        params.put("id_alerta", String.valueOf(alertId));
        RadarWebApi.postToServer(RadarWebApi.buildUrl("ws_remove_alert.php"), params, callback);
    }
}
