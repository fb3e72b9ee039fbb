package app.radar;

import android.content.DialogInterface;

import com.bridemex.radarbot.Splash;

import app.core.util.LicenseChecker;

/**
 * Button of the licence dialog shown at start when the licence check refuses: opens the app's page
 * in the store.
 */
public final class ContinueListener implements DialogInterface.OnClickListener
{
    public final Splash splash;
    public final LicenseChecker checker;

    public ContinueListener(Splash splash, LicenseChecker checker) {
        this.splash = splash;
        this.checker = checker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.checker.openStore(this.splash);
    }
}
