package app.radar;

import android.os.Handler;
import android.os.Looper;

import com.bridemex.radarbot.Splash;

/**
 * Runs when the consent step ends without consent (declined, offline, or the consent SDK not
 * ready): the start goes on with Splash.updateTimeTask all the same.
 */
public final class OnDeclineCallback implements Runnable
{
    public final Splash splash;

    public OnDeclineCallback(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        Splash splash = this.splash;
        splash.updateHandler = new Handler(Looper.getMainLooper());
        splash.updateHandler.postDelayed(splash.updateTimeTask, splash.splashDelayMillis);
    }
}
