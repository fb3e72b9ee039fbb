package app.radar;

import com.bridemex.radarbot.GPSTracker;

import app.core.util.Logger;

/**
 * End of the settings' sound test: the GPS tracker goes on.
 */
public final class SoundTestEndRunnable implements Runnable {
    public final SettingsFragment fragment;

    public SoundTestEndRunnable(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Logger.debug("+++ GPS", "RESUME AFTER SOUND TEST");
        GPSTracker tracker = GPSTracker.instance;
        if (tracker != null)
            tracker.resumeGps();
    }
}
