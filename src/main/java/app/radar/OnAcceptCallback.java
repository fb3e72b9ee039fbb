package app.radar;

import android.os.Handler;
import android.os.Looper;

import com.bridemex.radarbot.Splash;

/**
 * Runs when the consent step ends with the user's consent: the start goes on with
 * Splash.updateTimeTask.
 */
public final class OnAcceptCallback implements Runnable
{
    public final Splash splash;

    public OnAcceptCallback(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        Splash splash = this.splash;
        splash.updateHandler = new Handler(Looper.getMainLooper());
        splash.updateHandler.postDelayed(splash.updateTimeTask, splash.splashDelayMillis);
    }
}
