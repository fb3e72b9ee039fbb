/*
 * Shows the go-premium dialog when a trip ends; GpsMonitorTask posts it to the tracker's handler
 * when car mode turns off. It acts only while the app is visible and the finish-trip flag is set.
 * It also needs the map fragment instance to exist, have no dialog showing, and pass the ads
 * condition.
 */
package app.radar;

import app.ads.InterstitialAd;
import com.bridemex.radarbot.GPSTracker;

import com.google.android.gms.ads.AdRequest;

public class FinishTripDialogTask implements Runnable
{
    public final GPSTracker tracker;

    public FinishTripDialogTask(GPSTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        if (tracker.isAppVisible() && GPSTracker.finishTripAlertShown)
        {
            RadarMapFragment map = RadarMapFragment.instance;
            if (map != null && (map.dialog == null || !map.dialog.isShowing()) && AppUtils.adsCondition.isEnabled())
            {
                // Stores that the finish-trip alert has been shown, before the dialog is built.
                AppUtils.setPreference("finishtrip_alert", true);

                AppConfig.EventManager.logEventWithParams(map.getContext(), "dialog_gopro_finish_trip", null, 3);

                // Preload the interstitial ad that is handed to the finish trip dialog
                if (AppConfig.getInstance().getBoolean("show_finishtrip_intersticial") && AppUtils.adsCondition.isEnabled())
                {
                    // The ad goes into RadarMapFragment's static field, which is what the dialog
                    // below receives; when the config flag is off, whatever that field already
                    // holds is passed instead.
                    RadarMapFragment.interstitialAd = new InterstitialAd(map.getContext());
                    RadarMapFragment.interstitialAd.adUnitId = AppUtils.getAdUnitId("");
                    RadarMapFragment.interstitialAd.load(new AdRequest.Builder().build());
                }

                map.dialog = AppConfig.EventManager.createGoPremiumDialog(map.getContext(), RadarMapFragment.interstitialAd);
                map.dialog.show();
                // The armed flag is set only after the dialog has actually been shown.
                GPSTracker.autoCloseArmed = true;
            }
        }

        // The flag is cleared whatever happened above, so each time it is set gives at most one
        // attempt at the dialog.
        GPSTracker.finishTripAlertShown = false;
    }
}
