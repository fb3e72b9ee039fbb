/*
 * A timer task bound to one GPSTracker that reads and writes the tracker's static and instance
 * fields in four stages on each pass: GPS and power-save checks, car-mode detection, auto
 * power-off, and inactivity notifications. Foreground here means the app is not in background and
 * the screen is on, and most decisions turn on that and on the last location's speed. Leaving car
 * mode posts a FinishTripDialogTask to the tracker's handler. The power-off and inactivity stages
 * start one-shot Timers under locks held by the tracker.
 */
package app.radar;

import android.content.Context;
import android.location.Location;
import android.os.PowerManager;

import app.core.util.Logger;
import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radarbot.RadarApp;
import com.bridemex.radars_uk_free.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

// Periodic check of GPS availability and power saving, plus car mode, auto power-off and inactivity handling
public class GpsMonitorTask extends TimerTask
{
    public final GPSTracker tracker;

    public GpsMonitorTask(GPSTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        boolean appVisible = !RadarApp.inBackground;
        boolean screenOn = ((PowerManager)RadarApp.getAppContext().getSystemService(Context.POWER_SERVICE)).isScreenOn();
        boolean fg = appVisible && screenOn;

        final long now = System.currentTimeMillis();
        final boolean gpsEnabled = GPSTracker.locationTracker.isProviderEnabled("gps");

        PowerManager pm = (PowerManager) tracker.getSystemService(Context.POWER_SERVICE);
        final boolean powerSaveEnabled = (pm != null) && pm.isPowerSaveMode();
        // Allowed silence before warning: 30 seconds once tracking has started, 5 minutes before;
        // e.g. started with the last fix 40 s ago makes shouldWarnError true.
        final long gpsTimeout =  GPSTracker.started ? TimeUnit.SECONDS.toMillis(30) : TimeUnit.MINUTES.toMillis(5);
        final boolean shouldWarnError = now - GPSTracker.lastLocationMillis > gpsTimeout;

        // Check for disabled features + GPS timeout
        boolean stopTrackingBecauseOff = !gpsEnabled && !fg && !powerSaveEnabled;
        boolean stopTrackingBecausePS = !fg && powerSaveEnabled;
        // Both stop reasons need background; GPS off counts only with power saving off, while
        // power saving on stops tracking whatever the GPS state.
        boolean stopTracking = stopTrackingBecauseOff || stopTrackingBecausePS;

        if(stopTracking)
        {
            if (shouldWarnError)
            {
                if (stopTrackingBecauseOff)
                {
                    tracker.playLocution(AppUtils.getString(R.string.loc_warning_no_gps_activate));
                    AppConfig.EventManager.logEvent(tracker, "warn_gps_off_bg");
                }
                else
                {
                    if (!AppUtils.batterySaverExempt)
                    {
                        tracker.playLocution(AppUtils.getString(R.string.loc_warning_batterysaver));
                        AppConfig.EventManager.logEvent(tracker, "warn_powersave_bg");
                    }
                }

                // Clearing started and resetting the fix time to now means the next warning needs
                // a further 5 minutes, since the longer timeout applies while not started.
                GPSTracker.started = false;
                GPSTracker.lastLocationMillis = now;
                GPSTracker.gpsLostWarningEnabled = false;
            }
        }
        else
        {
            // Outside the stop case the fix time is refreshed and tracking is marked started on
            // every pass, so the 30-second timeout applies from then on.
            tracker.lastLocationMillis = System.currentTimeMillis();
            GPSTracker.started = true;

            if (gpsEnabled && tracker.gpsLostWarningEnabled && tracker.serviceStartMillis != 0)
            {
                long diffMillis = now - tracker.serviceStartMillis;
                // location_timeout is in seconds; e.g. 120 means the lost-GPS handling fires once
                // more than 2 minutes have passed since serviceStartMillis.
                long gpsLostMillis = TimeUnit.SECONDS.toMillis(AppConfig.getInstance().getLong("location_timeout"));

                if (diffMillis > gpsLostMillis)
                {
                    AppConfig.EventManager.logEventWithParams(tracker, "gps_lost_global", null, 1);
                    tracker.setGpsStatus(1);

                    if (DebugFlags.enabled)
                    {
                        Logger.debug("GPSTracker", "APP VISIBLE: " + appVisible);
                        Logger.debug("GPSTracker", "SCREEN ON: " + screenOn);

                        Logger.debug("GPSTracker", "FOREGROUND: " + fg);
                        Logger.debug("GPSTracker", "POWER SAVE: " + powerSaveEnabled);
                    }

                    String event = fg ? "gps_lost_signal_fg" : "gps_lost_signal_bg";

                    // GPS Problems
                    if (Settings2.getInstance().gpsLostWarningEnable)
                    {
                        // Clearing the flag and moving the start mark to now keeps this voice
                        // warning from repeating on the following passes.
                        tracker.gpsLostWarningEnabled = false;
                        tracker.serviceStartMillis = now;

                        tracker.playLocution(AppUtils.getString(R.string.loc_gps_lost_message));
                        AppConfig.EventManager.logEvent(tracker, event);
                        tracker.gpsRecoveryPending = true;
                    }
                }
            }
        }

        //-
        //- Car mode: moving at driving speed within the last 10 minutes.
        //-
        if (tracker.lastLocation != null && tracker.lastLocation.getSpeed() >= 5.55556F)
            tracker.lastSpeakMillis = now;
        // Each pass with a fix at or above 5.55556 m/s refreshes lastSpeakMillis, so car mode
        // lasts until 10 minutes go by without such a reading.
        long driveTime = System.currentTimeMillis() - tracker.lastSpeakMillis;

        boolean moveState = tracker.inCarMode;
        // Example: a last fast reading 9 minutes ago keeps car mode on; 10 minutes or more turns
        // it off.
        tracker.inCarMode = driveTime < 10 * 60 * 1000;
        if (tracker.inCarMode != moveState && DebugFlags.enabled)
            Logger.debug("GPSTracker", "" + tracker.inCarMode);
        // Only the change from car mode to not car mode posts the finish-trip task, so it is
        // posted once per trip end rather than on every idle pass.
        if (moveState && !tracker.inCarMode)
            tracker.handler.post(new FinishTripDialogTask(tracker));

        //-
        //- handle Auto Poweroff
        //-
        {
            // The autoPowerOff setting indexes this table, so 0 disables power-off and 1, 2 and 3
            // select 30, 60 and 120 minutes.
            int [] minTable = {0, 30, 60, 120};    //< Allowed timeouts in minutes.
            // Stopped means no fix yet or a speed below the car-mode threshold; any state other
            // than stopped in background cancels auto power-off.
            boolean stopped = tracker.lastLocation == null || tracker.lastLocation.getSpeed() < 5.55556F;
            if (stopped && RadarApp.inBackground)
            {
                int minutes = minTable[Settings2.getInstance().autoPowerOff];
                if (minutes != 0)
                {
                    long timeoutMillis = TimeUnit.MINUTES.toMillis(minutes);
                    synchronized(tracker.autoPowerOffLock)
                    {
                        // Example: with 30 minutes and the last alert 31 minutes ago, power-off
                        // runs now; otherwise the timer fires 30 full minutes after this pass, not
                        // after the last alert.
                        if (System.currentTimeMillis() - tracker.lastAlertTimeMillis > timeoutMillis)
                        {
                            // Immediate trigger
                            if (DebugFlags.enabled)
                                Logger.debug("GPSTracker", String.format("[AutoPowerOff] %dh without location...", Settings2.getInstance().autoPowerOff));
                            tracker.autoPowerOff();
                        }
                        else
                        {
                            // The null check stops later passes from stacking extra timers while
                            // one is pending.
                            if (tracker.autoPowerOffTimer == null)
                            {
                                if (DebugFlags.enabled)
                                    Logger.debug("GPSTracker", String.format("[AutoPowerOff] Start (%dmin)", minTable[Settings2.getInstance().autoPowerOff]));
                                tracker.autoPowerOffTimer = new Timer();
                                tracker.autoPowerOffTimer.schedule(new AutoPowerOffTask(tracker), timeoutMillis);
                            }
                        }
                    }
                }
            }
            else
                tracker.cancelAutoPowerOff();
        }

        //-
        //- Handle Inactivity Notifications
        //-
        GPSTracker.InactivityNotifier notifier = tracker.inactivityNotifier;
        // A timer starts only in background with none pending and a fix slower than 0.277778 m/s;
        // a pending timer is cancelled on any pass at or above 2.77778 m/s, while speeds between
        // the two leave it as is.
        synchronized (notifier.lock)
        {
            Location location = tracker.lastLocation;
            if (location != null)
            {
                if (notifier.timer == null && RadarApp.inBackground)
                {
                    if (location.getSpeed() < 0.277778F)
                    {
                        notifier.timer = new Timer("inactive_notification");
                        notifier.timer.schedule(new InactiveNotificationTask(notifier), notifier.delayMillis);
                    }
                }
                else if (location.getSpeed() >= 2.77778F)
                    notifier.cancelTimer();
            }
        }
    }
}
