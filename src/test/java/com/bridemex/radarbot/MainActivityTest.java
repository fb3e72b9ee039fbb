/*
 * Opens the main screen with the UK database loaded and a tracking service already bound, the way
 * the app reaches it after its checks. setUp prepares Firebase, the country, the files folder, the
 * settings and the dialog queue, then makes bindService return a GPSTracker built by the test
 * before it sets up the activity. The tests cover the tabs and the start of tracking, an open-url
 * link with no URL, a gift push delivered to the open screen, and the back button's exit dialog.
 * Teardown destroys any tracker instance and clears the static dialog state that CustomAlertDialog
 * keeps.
 */
package com.bridemex.radarbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.bridemex.radars_uk_free.R;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.alert.RadarDatabase;
import app.radar.AppUtils;
import app.radar.PrefsHelper;
import app.radar.RadarMapFragment;
import app.radar.Settings2;
import app.ui.dialog.CustomAlertDialog;

/** The main screen, started behind the licence check as Splash starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FirebaseApp.initializeApp(app);
        Settings2.setCountry("uk");
        RadarDatabase.setCountry("uk");
        // The files folder is created before the load, which reads the country database from under
        // it.
        new File(AppUtils.filesPath).mkdirs();
        RadarDatabase.load();
        Settings2 settings = Settings2.getInstance();
        settings.radarEnabled[11] = true;
        // Background tracking is off and cameras are marked as present before the screen opens.
        settings.backgroundTracking = false;
        AppUtils.hasCameras = true;
        clearDialogs();
        // The tracking service the main screen binds, as Android would hand it
        GPSTracker service = Robolectric.buildService(GPSTracker.class).create().get();
        // The binder from the service's onBind is registered for the GPSTracker component, so the
        // main screen's bind connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSTracker.class), service.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Uses the static instance, so any tracker the screen started is destroyed, not only the
        // one built in setUp.
        if (GPSTracker.instance != null) GPSTracker.instance.onDestroy();
        GPSTracker.locationTracker = null;
        clearDialogs();
    }

    /**
     * The current dialog and the queue of pending dialogs are static; both are reset so dialogs
     * from another test do not show first.
     */
    public void clearDialogs() {
        CustomAlertDialog.currentDialog = null;
        CustomAlertDialog.pendingDialogs.clear();
    }

    @Test
    public void opensWithItsFiveTabsTheMapFirstAndStartsTracking() {
        // The tab layout and the pager adapter both report five, and the first tab's fragment is
        // the map.
        assertEquals(5, main.tabLayout.getTabCount());
        assertEquals(5, main.pagerAdapter.getCount());
        assertTrue(main.tabs.get(0).fragment instanceof RadarMapFragment);
        assertTrue(GPSTracker.locationTracker != null);
    }

    @Test
    public void anOpenUrlLinkWithoutAUrlLeavesTheAppOpen() {
        // No app can view an empty address
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The openurl link carries no address, and handleIntentAction still reports it as handled.
        assertTrue(main.handleIntentAction(new Intent(Intent.ACTION_VIEW, Uri.parse("radarbot://openurl"))));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aPushGiftToTheOpenScreenIsGranted() {
        Bundle gift = new Bundle();
        gift.putString("TYPE", "GIFT");
        gift.putString("GIFT_ID", "gift_bt_auto_connect");
        clearDialogs();
        // The screen is paused, given the new intent with the push data bundle, and resumed, so
        // the gift arrives through the new-intent path of an open screen.
        controller.pause().newIntent(new Intent(main, MainActivity.class).putExtra("com.bridemex.radars_uk_free.FCM_DATA", gift)).resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PrefsHelper.instance.hasGift(main, "gift_bt_auto_connect"));
    }

    @Test
    public void backAsksToExitAndYesClosesTheApp() {
        clearDialogs();
        main.onBackPressed();
        // Back opens the exit dialog as the current CustomAlertDialog; its title is compared with
        // title_exit.
        CustomAlertDialog dialog = CustomAlertDialog.currentDialog;
        assertEquals(main.getString(R.string.title_exit), dialog.titleView.getText().toString());

        // Clicking the positive button and idling the looper leaves the activity finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
