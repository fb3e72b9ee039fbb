/*
 * Click handler that passes a tap on to the overlay's confirm-alert panel, which reports the radar
 * with the flag set to true.
 */
package app.alert2;

import android.view.View;

import com.bridemex.radarbot.ui.RadarOverlay;

public final class OverlayClickListener implements View.OnClickListener {
    public final RadarOverlay.ConfirmAlertPanel overlay;

    public OverlayClickListener(RadarOverlay.ConfirmAlertPanel confirmAlertPanel) {
        this.overlay = confirmAlertPanel;
    }

    @Override
    public final void onClick(View view) {
        this.overlay.reportRadar(true);
    }
}
