package app.radar;

import com.bridemex.radarbot.RadarApp;

/**
 * Run when a Bluetooth connect finds the location settings ready: starts the tracking service.
 */
public final class LocationReadyAction implements Runnable {
    public static final LocationReadyAction INSTANCE = new LocationReadyAction();

    @Override
    public final void run() {
        RadarApp.instance.startGpsService();
    }
}
