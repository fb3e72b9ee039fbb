package app.radar;

import androidx.core.util.Consumer;

import com.bridemex.radarbot.Splash;

import app.core.util.Logger;

/**
 * Told the push token that Splash.requestPushToken asked for (null when none could be had);
 * PushToken has already stored it.
 */
public final class TokenCallback implements Consumer<String>
{
    public final Splash splash;

    public TokenCallback(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void accept(String token) {
        if (DebugFlags.enabled) {
            Logger.debug(Splash.TAG, "Push token: " + token);
        }
    }
}
