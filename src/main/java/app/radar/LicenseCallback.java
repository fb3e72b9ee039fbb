package app.radar;

import com.bridemex.radarbot.RadarApp;

import app.core.util.Logger;

public class LicenseCallback implements f.f.b.g.a.d_2 {

    @Override
    public void a(int versionId) {
        if (DebugFlags.enabled) {
            Logger.debug("LICENSE", "WS allow: ");
        }
        AppUtils.applyRights(AppUtils.rights, true, versionId * 2);
    }

    @Override
    public void b(int applicationCode) {
        if (DebugFlags.enabled) {
            Logger.debug("LICENSE", "WS applicationError: ");
        }
    }

    @Override
    public void c(int dontAllowingCode) {
        if (DebugFlags.enabled) {
            Logger.debug("LICENSE", "WS dontAllow: ");
        }

        AppUtils.applyRights(AppUtils.rights, dontAllowingCode * 2 != 1122, dontAllowingCode * 2);

        // Shut the app down for this code
        if (dontAllowingCode * 2 == 1122) {
            ((Analytics.DataStore) null).logEvent(RadarApp.getAppContext(), "lck_ws");

            RadarApp.instance.shutdown();

            System.exit(0);
        }
    }
}
