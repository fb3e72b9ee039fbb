package app.alert2;

import android.view.View;

import com.bridemex.radarbot.ui.RadarOverlay;

/**
 * A tap on the overlay's live alert panel closes it and brings back the default view.
 */
public final class AlertClickListener implements View.OnClickListener {
    public final RadarOverlay.RadarAlertPanel panel;

    public AlertClickListener(RadarOverlay.RadarAlertPanel radarAlertPanel) {
        this.panel = radarAlertPanel;
    }

    @Override
    public final void onClick(View view) {
        this.panel.showPendingRadar();
    }
}
