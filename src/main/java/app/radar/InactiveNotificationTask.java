package app.radar;

import com.bridemex.radarbot.GPSTracker;

import java.util.TimerTask;

/**
 * Fires after the inactivity delay: tells the driver tracking is still on.
 */
public class InactiveNotificationTask extends TimerTask
{
    public final GPSTracker.InactivityNotifier notifier;

    public InactiveNotificationTask(GPSTracker.InactivityNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {
        notifier.notifyInactive();
    }
}
