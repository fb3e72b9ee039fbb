/*
 * Checks that the night-mode manager, set to mode id 0, switches to night after a dark
 * light-sensor reading and recolours a registered skin view. The test clears the manager and skin
 * singletons and adds a light sensor to the Robolectric sensor manager. It then registers a view,
 * sends one 2 lux event and pumps the main looper until the manager's flag flips.
 */
package com.bridemex.radarbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import app.radar.AppUtils;
import app.radar.Settings2;
import app.skin.SkinManager;
import app.skin.Skinnable;

@RunWith(RobolectricTestRunner.class)
@Config(application = RadarApp.class)
public class NightModeManagerTest {
    /**
     * Holds the last colour the skin manager pushed to the view; it is compared with white and
     * then with the night colour.
     */
    int viewColor;
    final Skinnable view = color -> viewColor = color;

    @After
    public void tearDown() {
        // Stops sensor listening before dropping the singleton, so the next test's getInstance
        // builds a new manager.
        if (NightModeManager.instance != null) NightModeManager.instance.stopSensing();
        NightModeManager.instance = null;
    }

    /** Runs the manager's once-a-second check until night mode is as expected or 8 s have passed. */
    boolean waitForNightMode(NightModeManager manager, boolean expected) throws InterruptedException {
        // Runs up to 80 rounds of a 100 ms sleep plus a main-looper idle, about 8 s in all; the
        // idle is what lets the posted checks run.
        for (int i = 0; i < 80 && manager.nightMode != expected; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The flag is read again after the loop, so a timeout returns false and the caller's
        // assertTrue fails.
        return manager.nightMode == expected;
    }

    @Test
    public void autoModeTurnsToNightWhenTheSensorStaysDark() throws InterruptedException {
        // A fresh manager and skin registry (earlier screens' statics outlive their tests)
        NightModeManager.instance = null;
        SkinManager.instance = null;
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        // Mode id 0 and colour index 1 are set on the shared settings before the manager is
        // created; the expected night colour later is the one for index 1.
        Settings2.getInstance().nightModeId = 0;
        Settings2.getInstance().nightColor = 1;
        SkinManager.getInstance().register(view);

        NightModeManager manager = NightModeManager.getInstance();
        // Before any sensor event the manager is in day mode and the view shows white.
        assertFalse(manager.nightMode);
        assertEquals(Color.WHITE, viewColor);

        // 2 lux: dark enough, held for the 4 s the manager waits
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {2f}).build());
        assertTrue(waitForNightMode(manager, true));
        assertEquals(AppUtils.nightColorForIndex(1), viewColor);
    }
}
