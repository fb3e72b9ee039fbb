package app.radar;

import com.bridemex.radarbot.MainActivity;

/** The location settings are fine: any pending GPS question is closed. */
public final class GpsLocationCallback implements Runnable {
    public final MainActivity activity;

    public GpsLocationCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.dismissGpsResolve();
    }
}
