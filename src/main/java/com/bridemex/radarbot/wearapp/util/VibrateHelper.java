/*
 * Vibrates the device with a timing pattern played once, through a lazily created shared instance.
 * The instance keeps the first Context passed to getInstance; contexts given to later calls are
 * ignored.
 */
package com.bridemex.radarbot.wearapp.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

public class VibrateHelper {
    private static final String TAG = "VibrateHelper";

    private static VibrateHelper instance;

    public static VibrateHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VibrateHelper(context);
        }
        return instance;
    }

    private final Context context;

    public VibrateHelper(Context context) {
        this.context = context;
        Log.d(TAG, "VibrateHelper: ");
    }

    /**
     * The pattern alternates off and on durations in milliseconds, starting with an initial delay;
     * repeat index -1 plays it once with no looping.
     */
    public void vibrate(long[] pattern) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists from Android 8.0, so older devices use the deprecated waveform
        // overload with the same pattern and repeat index.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "vibrate: above android o");
            v.vibrate(VibrationEffect.createWaveform(pattern, -1));
        } else {
            Log.d(TAG, "vibrate: bellow android o");
            //deprecated in API 26
            v.vibrate(pattern, -1);
        }
    }
}
