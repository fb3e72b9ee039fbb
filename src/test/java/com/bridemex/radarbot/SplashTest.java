/*
 * Drives the Splash activity from a launcher intent through the licence check, which a binder
 * refuses, and past it by calling the valid-licence callback by hand. Helpers pump the main looper
 * until a condition holds, find the EULA's WebView, toggle connectivity and copy a country's asset
 * database into app files with today's version date. The tests follow five paths: the EULA,
 * consent and country picker; a known country; a database download from a local RadarWebServer; a
 * declined EULA; and the store button. setUp clears the static dialog queue and the cached
 * location that earlier tests leave behind.
 */
package com.bridemex.radarbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.bridemex.radars_uk_free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.alert.RadarDatabase;
import app.core.eula.EulaPreferences;
import app.location.LocationTracker;
import app.radar.AppUtils;
import app.radar.RadarWebApi;
import app.radar.Settings2;
import app.ui.dialog.CustomAlertDialog;
import playstore.licensing.RefusingLicensingService;
import server.RadarWebServer;
import testsupport.TestSupport;

/**
 * The start from the launcher: the licence check (refused by the licensing stand-in) and, behind
 * it, the EULA, the consent step, the country step and the way into MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static dialog state survives between tests, and a leftover current dialog would make
        // licenceDialogShows true at once.
        CustomAlertDialog.currentDialog = null;
        CustomAlertDialog.pendingDialogs.clear();
        // No last location left by an earlier test's drive
        LocationTracker.cachedLocation = null;
        LocationTracker.locationCached = false;
        LocationTracker.prefs = null;
    }

    private static Intent launcherIntent(Context context) {
        // Uses the same action and category a launcher sends, aimed explicitly at Splash.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, Splash.class);
    }

    /** Runs the main looper until the condition holds; the licence answer comes from another thread. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 300 rounds of an idle plus a 10 ms sleep, roughly 3 s; the assertion then
        // fails with its message if the condition still does not hold.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("waited for the screen", condition.getAsBoolean());
    }

    private static boolean licenceDialogShows() {
        CustomAlertDialog dialog = CustomAlertDialog.currentDialog;
        return dialog != null && dialog.isShowing();
    }

    /**
     * Searches the view tree depth first and returns the first WebView met, or null when there is
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi info makes the device online; a null active network info makes it look
        // offline.
        shadowOf(cm).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** Starts Splash as the launcher does and returns it once the licence check has refused. */
    private Splash startRefused() throws InterruptedException {
        // setup() runs create, start and resume, and the refusal dialog only appears once the
        // answer from the other thread is posted.
        Splash splash = Robolectric.buildActivity(Splash.class, launcherIntent(app)).setup().get();
        idleUntil(SplashTest::licenceDialogShows);
        return splash;
    }

    /** Puts the shipped sample database of the country where the start looks for it, dated today. */
    private void installSampleDatabase(String country) throws Exception {
        // The target is files/db/<country>, filled with each file under the assets folder of the
        // same path and copied in 8 KB chunks.
        File dir = new File(app.getFilesDir(), "db/" + country);
        dir.mkdirs();
        for (String name : app.getAssets().list("db/" + country)) {
            try (InputStream in = app.getAssets().open("db/" + country + "/" + name);
                 OutputStream out = new FileOutputStream(new File(dir, name))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    out.write(buffer, 0, n);
            }
        }
        // commit() writes synchronously, so the version date is stored before the start reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(RadarDatabase.versionPrefKey, RadarDatabase.currentDateString()).commit();
    }

    /** Shows the EULA behind the licence check, as a valid licence does. */
    private Dialog showEula(Splash splash) {
        // Closes the refusal dialog first, then calls the licence callback with true as if the
        // check had passed; the idle lets the posted EULA dialog appear.
        CustomAlertDialog.currentDialog.dismiss();
        Splash.onLicenseResult(splash, null, true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog eula = ShadowDialog.getLatestDialog();
        assertTrue(eula instanceof AlertDialog);
        assertTrue(eula.isShowing());
        return eula;
    }

    @Test
    public void fromTheLauncherTheLicenceDialogShowsAndItsButtonOpensTheStore() throws Exception {
        // This binder refuses each check and counts the calls; binding it to the licensing
        // component makes Splash's bind reach it.
        RefusingLicensingService.RefusingBinder service = new RefusingLicensingService.RefusingBinder();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RefusingLicensingService.class), service);

        Splash splash = startRefused();
        // Exactly one licence check is made per start.
        assertEquals(1, service.checks);
        CustomAlertDialog dialog = CustomAlertDialog.currentDialog;
        assertEquals(app.getString(R.string.hack_version_title), dialog.titleView.getText().toString());
        assertEquals(app.getString(R.string.hack_version_text), dialog.messageView.getText().toString());
        // The dialog is not cancelable, and nothing past the check has run: there is no update
        // handler and no accepted EULA.
        assertFalse(dialog.params.cancelable);
        // Nothing behind the check has started
        assertNull(splash.updateHandler);
        assertFalse(EulaPreferences.get(app).isAccepted());

        // The positive button must start exactly one activity: a view intent to the store package
        // whose data names this app's package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString(), store.getDataString().contains(app.getPackageName()));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void behindTheCheckAcceptingTheEulaGoesOnThroughConsentAndTheCountryPickerToMain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Splash splash = startRefused();
        Dialog eula = showEula(splash);
        WebView text = findWebView(eula.getWindow().getDecorView());
        assertNotNull(text);
        // The EULA text is loaded into the WebView as data and is checked for a phrase from it.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("licence agreement"));

        // Offline, the consent step goes on without a notice
        setOnline(false);
        ((AlertDialog) eula).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EulaPreferences.get(app).isAccepted());
        // Accepting creates the update handler, which the refused path leaves null.
        assertNotNull(splash.updateHandler);
        // The device is back online before the delayed start step runs.
        setOnline(true);

        // The country is not known and there is no last location: the picker shows
        installSampleDatabase("uk");
        // Advances virtual time by the splash delay so that the delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.splashDelayMillis));
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(picker);
        assertTrue(picker.isShowing());
        // Picks the row at uk's index in the country list; the choice becomes the stored country.
        shadowOf(picker).clickOnItem(AppUtils.indexOfCountry("uk"));
        assertEquals("uk", Settings2.getCountry());

        // The database is there: no interstitial fills, so the start goes on to MainActivity
        idleUntil(splash::isFinishing);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void behindTheCheckAKnownCountryLoadsItsDatabaseAndOpensMain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A first start: the country is known, its files are in place, no database made yet
        RadarDatabase.instance = null;
        Settings2.setCountry("uk");
        installSampleDatabase("uk");
        Splash splash = startRefused();
        setOnline(false);
        ((AlertDialog) showEula(splash)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // idle() lets the work posted by the accept click run, and idleFor then reaches the
        // delayed step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.splashDelayMillis));

        // No picker: the country's database is loaded and the start goes on to MainActivity
        idleUntil(splash::isFinishing);
        // The database was loaded from the copied uk files: the flag is set, the current country
        // is uk and it holds at least one radar.
        assertTrue(RadarDatabase.instance.loaded);
        assertEquals("uk", AppUtils.currentCountry);
        assertFalse(RadarDatabase.instance.radars.isEmpty());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void aFirstStartInACountryWithNoShippedFilesDownloadsAndLoadsItsDatabase() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // On the port the endpoint setting names (an earlier test may have pointed it elsewhere)
        RadarWebServer server = new RadarWebServer(Uri.parse(RadarWebApi.buildUrl("")).getPort()).start();
        try {
            // Offers an Ireland database on the server; since the app ships no ie files, the
            // download is the only source.
            TestSupport.offerIreland(server);
            RadarDatabase.instance = null;
            Settings2.setCountry("ie");
            Splash splash = startRefused();
            // The EULA is accepted offline, and the connection comes back before the delayed step
            // starts the download.
            setOnline(false);
            ((AlertDialog) showEula(splash)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            setOnline(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.splashDelayMillis));

            idleUntil(splash::isFinishing);
            // The country code is reported in upper case, the offered database holds one radar,
            // and the file is written under files/db/ie.
            assertEquals("IE", RadarDatabase.instance.countryCode);
            assertEquals(1, RadarDatabase.instance.radars.size());
            assertTrue(new File(app.getFilesDir(), "db/ie/radars_ie.db").exists());
        } finally {
            // Stops the server even when an assertion fails, so later tests can use the port.
            server.stop();
        }
    }

    @Test
    public void decliningTheEulaEndsTheApp() throws Exception {
        Splash splash = startRefused();
        Dialog eula = showEula(splash);
        ((AlertDialog) eula).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(EulaPreferences.get(app).isAccepted());
        // Declining leaves the EULA unaccepted, finishes Splash and never creates the update
        // handler.
        assertTrue(splash.isFinishing());
        assertNull(splash.updateHandler);
    }
}
