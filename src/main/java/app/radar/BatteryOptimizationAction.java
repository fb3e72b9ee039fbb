package app.radar;

import com.bridemex.radarbot.MainActivity;

import app.alert2.BatteryOptimizationDialog;

/** Run once: warns that battery optimisation can stop the warnings in the background. */
public final class BatteryOptimizationAction implements Runnable {
    public final MainActivity activity;

    public BatteryOptimizationAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        BatteryOptimizationDialog.build(activity).show();
    }
}
