package app.radar.core;

import android.app.Application;

import app.core.util.Logger;
import app.radar.AppConfig;

/**
 * Installed as a Logger listener at start: a logged throwable goes to crash reporting.
 */
public class AppInitializer implements Logger.LogListener {
    public final Application application;

    public AppInitializer(Application application) {
        this.application = application;
    }

    @Override
    public void onLog(int priority, String tag, String message, Throwable t) {
        if (t != null) AppConfig.recordException(t);
    }
}
