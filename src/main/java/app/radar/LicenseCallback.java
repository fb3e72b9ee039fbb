package app.radar;

import com.bridemex.radarbot.RadarApp;

import app.core.util.Logger;

public class LicenseCallback implements app.lib.play.vending.licensing.LicenseCallback {

    @Override
    public void allow(int versionId) {
        if (DebugFlags.enabled) {
            Logger.debug("LICENSE", "WS allow: ");
        }
        AppUtils.applyRights(AppUtils.rights, true, versionId * 2);
    }

    @Override
    public void applicationError(int applicationCode) {
        if (DebugFlags.enabled) {
            Logger.debug("LICENSE", "WS applicationError: ");
        }
    }

    @Override
    public void dontAllow(int dontAllowingCode) {
        if (DebugFlags.enabled) {
            Logger.debug("LICENSE", "WS dontAllow: ");
        }

        AppUtils.applyRights(AppUtils.rights, dontAllowingCode * 2 != 1122, dontAllowingCode * 2);

        // Shut the app down for this code
        if (dontAllowingCode * 2 == 1122) {
            AppConfig.DataStore.logEvent(RadarApp.getAppContext(), "lck_ws");

            RadarApp.instance.shutdown();

            System.exit(0);
        }
    }
}
