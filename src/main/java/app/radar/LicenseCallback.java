/*
 * Receives the outcome of a license check. When a Splash is set, each outcome is passed to
 * Splash.onLicenseResult on the UI thread, as true for allow and false for both failure kinds.
 * Without a Splash, allow and dontAllow update AppUtils.rights through applyRights. A single
 * dontAllow code also logs an event, exits the app and ends the process.
 */
package app.radar;

import com.bridemex.radarbot.RadarApp;
import com.bridemex.radarbot.Splash;

import app.core.util.LicenseChecker;
import app.core.util.Logger;

public class LicenseCallback implements app.lib.play.vending.licensing.LicenseCallback {

    // Set for the check at start: the answer then goes to Splash.onLicenseResult, on the main thread
    public final Splash splash;
    public final LicenseChecker checker;

    /**
     * The no-argument form leaves splash and checker null, which selects the rights-updating path
     * in each callback.
     */
    public LicenseCallback() {
        this(null, null);
    }

    public LicenseCallback(Splash splash, LicenseChecker checker) {
        this.splash = splash;
        this.checker = checker;
    }

    public final void onSplashResult(final boolean valid) {
        splash.runOnUiThread(() -> Splash.onLicenseResult(splash, checker, valid));
    }

    @Override
    public void allow(int versionId) {
        if (DebugFlags.enabled) {
            Logger.debug("LICENSE", "WS allow: ");
        }
        if (splash != null) {
            onSplashResult(true);
            return;
        }
        // The version id is passed doubled, e.g. versionId 3 gives 6.
        AppUtils.applyRights(AppUtils.rights, true, versionId * 2);
    }

    @Override
    public void applicationError(int applicationCode) {
        if (DebugFlags.enabled) {
            Logger.debug("LICENSE", "WS applicationError: ");
        }
        // Without a Splash, an application error changes nothing.
        if (splash != null) {
            onSplashResult(false);
        }
    }

    @Override
    public void dontAllow(int dontAllowingCode) {
        if (DebugFlags.enabled) {
            Logger.debug("LICENSE", "WS dontAllow: ");
        }
        if (splash != null) {
            onSplashResult(false);
            return;
        }

        // Rights are granted unless the doubled code is 1122, that is unless dontAllowingCode is
        // 561; e.g. 291 gives 582 and grants.
        AppUtils.applyRights(AppUtils.rights, dontAllowingCode * 2 != 1122, dontAllowingCode * 2);

        // Shut the app down for this code
        if (dontAllowingCode * 2 == 1122) {
            AppConfig.DataStore.logEvent(RadarApp.getAppContext(), "lck_ws");

            RadarApp.instance.exitApp(true);

            // System.exit ends the process after exitApp, so nothing after this call runs.
            System.exit(0);
        }
    }
}
