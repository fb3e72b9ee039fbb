/*
 * Checks that a Bluetooth connection from the device picked in the settings starts location
 * tracking. The test grants the permissions, turns on the GPS provider, unlocks the auto-connect
 * gift, stores the device in three parallel preference lists and bonds a shadow device that
 * matches them. It then makes bindService hand back a service the test built itself, so the start
 * the receiver triggers reaches that instance and its tracking flag can be read. Teardown stops
 * and destroys the service and clears the static tracker, so later tests in the process begin
 * untracked.
 */
package com.bridemex.radarbot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.radar.PrefsHelper;
import app.radar.Settings2;

@RunWith(RobolectricTestRunner.class)
@Config(application = RadarApp.class)
public class BTReceiverTest {
    /**
     * Kept in a field so tearDown can destroy it even when an assertion fails before the end of
     * the test.
     */
    GPSTracker tracker;

    @After
    public void tearDown() {
        // The app's service is stopped first, then the built instance is destroyed, then the
        // static tracker is cleared; without the last step the next test would find a tracker left
        // over from this one.
        RadarApp.instance.stopGpsService();
        if (tracker != null) tracker.onDestroy();
        GPSTracker.locationTracker = null;
    }

    @Test
    public void connectOfAChosenDeviceStartsTracking() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric reports permissions as denied until they are granted, so both the location
        // and the Bluetooth connect permission are granted here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PrefsHelper.setGift(app, "gift_bt_auto_connect", true);
        // The car stereo picked in the settings
        Settings2.putStringList(Settings2.getPreferences(), "bt_devices_name", List.of("Car"));
        // The alias and address lists are kept index-aligned with the name list: entry 0 of each
        // describes the same device.
        Settings2.putStringList(Settings2.getPreferences(), "bt_devices_alias", List.of("Car"));
        Settings2.putStringList(Settings2.getPreferences(), "bt_devices_address", List.of("00:11:22:33:44:55"));
        // The shadow device for the saved address gets the saved name and a bonded state, so all
        // three stored fields match what the receiver sees in the intent.
        BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(car).setName("Car");
        shadowOf(car).setBondState(BluetoothDevice.BOND_BONDED);
        // What binding the tracking service hands back
        tracker = Robolectric.buildService(GPSTracker.class).create().get();
        // With the binder registered for the GPSTracker component, any bindService for that
        // component connects to this instance instead of creating a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSTracker.class), tracker.binder);
        // Checked first so the true result below can only come from the broadcast.
        assertFalse(RadarApp.instance.isTrackerStarted());

        // The receiver is called directly with the connect intent and the device extra, not
        // through a system broadcast.
        new BTReceiver().onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        // Service-connection callbacks are posted to the main looper, and idling it runs them
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Both sides are checked: the app's record of a started tracker and the service's own
        // tracking flag.
        assertTrue(RadarApp.instance.isTrackerStarted());
        assertTrue(tracker.tracking);
    }
}
