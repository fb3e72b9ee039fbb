/*
 * Receives the four AppsFlyer callbacks and logs each result under the "AppsFlyer" tag only when
 * DebugFlags.enabled is true. With that flag false in this build, every callback does nothing.
 */
package app.radar;

import com.appsflyer.AppsFlyerConversionListener;
import com.bridemex.radarbot.Splash;

import app.core.util.Logger;

import java.util.Map;

/**
 * AppsFlyer's install conversion and attribution results, registered by Splash; they are only
 * logged.
 */
public final class ConversionListener implements AppsFlyerConversionListener
{
    public final Splash splash;

    public ConversionListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void onConversionDataSuccess(Map<String, Object> conversionData) {
        // DebugFlags.enabled is a compile-time constant, so these log branches are skipped in this
        // build.
        if (DebugFlags.enabled) {
            // The map is logged through its toString, so every key and value ends up in the
            // message.
            Logger.debug("AppsFlyer", "Conversion data: " + conversionData);
        }
    }

    @Override
    public final void onConversionDataFail(String errorMessage) {
        if (DebugFlags.enabled) {
            Logger.debug("AppsFlyer", "Conversion data error: " + errorMessage);
        }
    }

    @Override
    public final void onAppOpenAttribution(Map<String, String> attributionData) {
        if (DebugFlags.enabled) {
            Logger.debug("AppsFlyer", "App open attribution: " + attributionData);
        }
    }

    @Override
    public final void onAttributionFailure(String errorMessage) {
        if (DebugFlags.enabled) {
            Logger.debug("AppsFlyer", "Attribution error: " + errorMessage);
        }
    }
}
