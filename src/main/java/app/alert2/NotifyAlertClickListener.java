/*
 * Click handler for the radar overlay that opens the alert-reporting activity at the tracker's
 * last known location. Nothing happens when no tracker instance exists or it has no location yet,
 * because the intent is built from that Location.
 */
package app.alert2;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radarbot.ui.RadarOverlay;
import com.bridemex.radarbot.useralerts.NotifyAlertActivity;

public final class NotifyAlertClickListener implements View.OnClickListener {
    public final RadarOverlay overlay;

    public NotifyAlertClickListener(RadarOverlay radarOverlay) {
        this.overlay = radarOverlay;
    }

    @Override
    public final void onClick(View view) {
        ViewGroup overlay = this.overlay;
        GPSTracker tracker = GPSTracker.instance;
        if (tracker != null) {
            Location location = tracker.lastLocation;
            if (location != null) {
                Intent intent = NotifyAlertActivity.createIntent(overlay.getContext(), location);
                // setFlags replaces whatever flags createIntent put on the intent with this fixed
                // combination.
                intent.setFlags(948436992);
                // The activity is started through the overlay view's context, not through an
                // activity reference.
                overlay.getContext().startActivity(intent);
            }
        }
    }
}
