package app.alert2;

import android.widget.Toast;

import com.bridemex.radarbot.ui.RadarOverlay;
import com.bridemex.radars_uk_free.R;

import app.radar.RadarWebApi;
import network.ErrorInfo;
import ui.ToastHelper;

import org.json.JSONObject;

/**
 * Answer to a radar confirmation sent from the overlay: thanks the driver when it was stored.
 */
public final class ReportCallback implements RadarWebApi.JsonCallback {
    public final RadarOverlay.ConfirmAlertPanel panel;

    public ReportCallback(RadarOverlay.ConfirmAlertPanel confirmAlertPanel) {
        this.panel = confirmAlertPanel;
    }

    @Override
    public final void onResult(JSONObject response, ErrorInfo errorInfo) {
        if (errorInfo == null) {
            ToastHelper.makeText(panel.view.getContext(), R.string.score_sent, Toast.LENGTH_SHORT).toast.show();
        }
    }
}
