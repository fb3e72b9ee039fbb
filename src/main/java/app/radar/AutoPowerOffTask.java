package app.radar;

import com.bridemex.radarbot.GPSTracker;

import java.util.TimerTask;

/**
 * Fires when the auto power-off time has passed without moving: powers the tracker off.
 */
public class AutoPowerOffTask extends TimerTask
{
    public final GPSTracker tracker;

    public AutoPowerOffTask(GPSTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.autoPowerOff();
    }
}
