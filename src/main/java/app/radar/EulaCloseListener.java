package app.radar;

import com.bridemex.radarbot.Splash;

/** Runs when the user declines the licence agreement: the app closes. */
public final class EulaCloseListener implements Runnable
{
    public final Splash splash;

    public EulaCloseListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        this.splash.finish();
    }
}
