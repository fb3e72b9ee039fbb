// Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo (Play Core): what the store says
// of an update of this app.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int updateAvailability;
    private final int installStatus;

    public AppUpdateInfo(int updateAvailability, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    public int updateAvailability() { return updateAvailability; }

    public int installStatus() { return installStatus; }

    public boolean isUpdateTypeAllowed(int updateType) { return false; }
}
