package app.alert2;

import android.view.View;

import com.bridemex.radarbot.ui.RadarOverlay;

/**
 * "Wrong" button of the overlay's confirm panel: reports the radar passed as not there.
 */
public final class WrongClickListener implements View.OnClickListener {
    public final RadarOverlay.ConfirmAlertPanel panel;

    public WrongClickListener(RadarOverlay.ConfirmAlertPanel confirmAlertPanel) {
        this.panel = confirmAlertPanel;
    }

    @Override
    public final void onClick(View view) {
        this.panel.reportRadar(false);
    }
}
