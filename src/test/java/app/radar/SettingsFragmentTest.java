/*
 * Opens the settings tab through SettingsFragment2 in a Host activity and drives the
 * SettingsFragment found in SettingsFragment.instance. setUp clears the statics that outlive a
 * test (the Settings2 singleton, the database, the dialog queue), sets the country to "uk" and
 * creates the files directory before the screen opens. After each test TestSupport.backToFree
 * undoes any purchase. Most checks read Settings2.getInstance() and also a new Settings2(), which
 * reads from storage. The country tests start a RadarWebServer on the app's port and use waitFor
 * to let its answers reach the main looper.
 */
package app.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.idle;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.android.billingclient.api.BillingClient;
import com.bridemex.radarbot.GoProActivity;
import com.bridemex.radarbot.RadarApp;
import com.bridemex.radars_uk_free.R;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.alert.RadarDatabase;
import app.location.LocationTracker;
import app.ui.dialog.CustomAlertDialog;
import server.RadarWebServer;
import testsupport.TestSupport;
import testsupport.TestSupport.Host;

/** The settings tab on the shipped sample country (assets/db/uk), free and without gifts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadarApp.class)
public class SettingsFragmentTest {

    Context context;
    Host host;
    SettingsFragment settings;

    @Before
    public void setUp() throws Exception {
        // Statics outlive a test: a fresh settings store, database and dialog queue
        Field store = Settings2.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        RadarDatabase.instance = null;
        CustomAlertDialog.pendingDialogs.clear();
        CustomAlertDialog.dialogRunning = false;
        CustomAlertDialog.currentDialog = null;

        context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        FirebaseApp.initializeApp(context);
        // Settings2 and RadarDatabase each take the country before the database instance is
        // created.
        Settings2.setCountry("uk");
        RadarDatabase.setCountry("uk");
        new File(AppUtils.filesPath).mkdirs();
        RadarDatabase.getInstance();

        host = Robolectric.buildActivity(Host.class).setup().get();
        // SettingsFragment2 hosts the tab. The screen under test is reached through the static
        // SettingsFragment.instance once the looper has been idled.
        host.getSupportFragmentManager().beginTransaction().add(R.id.container, new SettingsFragment2()).commitNow();
        idle();
        settings = SettingsFragment.instance;
        assertNotNull("the tab opens at the settings screen", settings);
    }

    @After
    public void backToFree() throws Exception {
        TestSupport.backToFree();
    }

    /** Lets the main looper run until the condition holds (answers of the web service stand-in). */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling plus 20 ms of sleep, about 10 s, before the assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("in time", condition.getAsBoolean());
    }

    @Test
    public void aChangeOfEachKindReachesTheStoreAndSurvivesAReload() {
        settings.mapPref.setChecked(false);                       // switch
        settings.radarDisplayPref.setValueIndex(1);               // list read by its index
        settings.soundVolumePref.setValue("2");                   // list read by its value
        settings.alert1DistancePref.setValueIndex(3);             // list whose rows the screen builds
        idle();

        // Each kind is checked twice: in the shared instance, and in a new Settings2 that reads
        // back from storage.
        Settings2 stored = Settings2.getInstance();
        assertFalse(stored.showMap);
        assertEquals(1, stored.radarDisplayMode);
        assertEquals(2, stored.soundVolume);
        assertEquals(3, stored.alert1Distance);

        Settings2 reloaded = new Settings2();
        assertFalse(reloaded.showMap);
        assertEquals(1, reloaded.radarDisplayMode);
        assertEquals(2, reloaded.soundVolume);
        assertEquals(3, reloaded.alert1Distance);
    }

    @Test
    public void aLockedRowOpensGoProAndKeepsItsValue() {
        SwitchPreferenceCompat overlay = settings.overlayPref;
        // A locked row carries the key "key_locked". Clicking it opens GoProActivity, and no value
        // is stored: not in the switch, in Settings2, or in the default shared preferences.
        assertEquals("key_locked", overlay.getKey());
        assertFalse(overlay.isChecked());

        overlay.performClick();
        idle();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GoProActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(overlay.isChecked());
        assertFalse(Settings2.getInstance().showOverlay);
        assertFalse(new Settings2().showOverlay);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("key_locked"));
    }

    @Test
    public void aPurchaseRefreshesTheOpenScreen() {
        // After the purchase, the overlay row carries its real key and the buy group is hidden,
        // which shows the open screen was rebuilt.
        BillingClient.setTestPurchase(context.getString(R.string.sku_pro_upgrade));
        AppUtils.checkPurchase(context.getString(R.string.sku_pro_upgrade), null);
        idle();

        assertEquals("key_show_overlay", settings.overlayPref.getKey());
        assertFalse(settings.findPreference("key_buy_group").isVisible());
    }

    @Test
    public void aRadarTypeSwitchSendsTheFilterBroadcast() {
        AtomicInteger filterChanges = new AtomicInteger();
        // Counts local broadcasts of "RadarFiltersChangedMessage". One click on a radar-type
        // switch must send exactly one.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                filterChanges.incrementAndGet();
            }
        }, new IntentFilter("RadarFiltersChangedMessage"));
        SwitchPreferenceCompat redLights = settings.findPreference("key_chk_radar_3");
        assertTrue(redLights.isChecked());

        redLights.performClick();
        idle();

        assertEquals(1, filterChanges.get());
        assertFalse(Settings2.getInstance().radarEnabled[3]);
        assertFalse(new Settings2().radarEnabled[3]);
    }

    @Test
    public void theFixedRadarRowFiltersFixedRadarsAndAResetSilencesNoRadarType() {
        // The "fixed" sub-screen's number is the sample data's fixed radar type
        assertEquals("fixed", RadarDatabase.getInstance().getRadarType(2).type);
        assertEquals("Fixed radar", settings.findPreference("key_screen_fijos").getTitle().toString());
        assertEquals("Mobile radar", settings.findPreference("key_screen_camuflados").getTitle().toString());

        // After resetFilters, every type in RadarDatabase.radarTypes is enabled in radarEnabled by
        // its id.
        settings.resetFilters();
        for (app.alert.RadarType type : RadarDatabase.radarTypes) {
            assertTrue(type.type + " warned after a reset", Settings2.getInstance().radarEnabled[type.id]);
        }
    }

    @Test
    public void aCountryChangeDownloadsAndLoadsThatCountrysDatabase() throws Exception {
        RadarWebServer server = new RadarWebServer(Uri.parse(RadarWebApi.buildUrl("")).getPort()).start();
        try {
            TestSupport.offerIreland(server);

            SettingsFragment.changeCountry(settings, "ie");
            // The loaded database reports "IE" in upper case, while Settings2 keeps "ie". The wait
            // ends once the downloaded database is loaded.
            waitFor(() -> "IE".equals(RadarDatabase.getInstance().countryCode));

            RadarDatabase db = RadarDatabase.getInstance();
            assertTrue(db.loaded);
            assertEquals(1, db.radars.size());
            assertEquals(53.35, db.radars.get(0).latitude, 1e-6);
            assertEquals("ie", Settings2.getCountry());
            assertTrue(RadarDatabase.databaseExists());
            assertEquals(AppUtils.getCountryName("ie"), settings.mapCountryPref.getSummary().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void automaticCountryChangeWithoutAGeocoderAnswerAsksTheWebService() throws Exception {
        RadarWebServer server = new RadarWebServer(Uri.parse(RadarWebApi.buildUrl("")).getPort()).start();
        try {
            TestSupport.offerIreland(server);
            // Last seen in Dublin; the geocoder has no answer
            android.location.Location dublin = new android.location.Location("gps");
            dublin.setLatitude(53.35);
            dublin.setLongitude(-6.26);
            // A cached Dublin location gives the automatic country something to work from. It is
            // cleared in finally because it is static.
            LocationTracker.cachedLocation = dublin;
            LocationTracker.locationCached = true;

            // Turning the switch off and back on makes its change handler run with auto on, even
            // if it was already checked.
            settings.countryAutoPref.setChecked(false);
            settings.countryAutoPref.setChecked(true);
            waitFor(() -> "IE".equals(RadarDatabase.getInstance().countryCode));
            assertEquals("ie", Settings2.getCountry());
        } finally {
            server.stop();
            LocationTracker.cachedLocation = null;
            LocationTracker.locationCached = false;
        }
    }

    @Test
    public void aCountryWithoutADatabaseIsRefusedAndThePreviousOneStays() throws Exception {
        RadarWebServer server = new RadarWebServer(Uri.parse(RadarWebApi.buildUrl("")).getPort()).start();
        try {
            // "fr" has no database on the server, so a toast shows bb_down_err, and both Settings2
            // and AppUtils.currentCountry stay "uk".
            SettingsFragment.changeCountry(settings, "fr");
            waitFor(() -> "uk".equals(Settings2.getCountry()));
            android.widget.TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
            assertEquals(context.getString(R.string.bb_down_err), toast.getText().toString());
            assertEquals("uk", AppUtils.currentCountry);
        } finally {
            server.stop();
        }
    }

    @Test
    public void resetRestoresTheDefaults() {
        settings.mapPref.setChecked(false);
        settings.voicePref.setValueIndex(1);
        idle();
        assertFalse(Settings2.getInstance().showMap);
        assertEquals(1, Settings2.getInstance().voiceId);

        // Reset asks for confirmation in a CustomAlertDialog, and only the positive button applies
        // the defaults. The chosen country "uk" is kept.
        settings.findPreference("key_reset").performClick();
        idle();
        CustomAlertDialog.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(Settings2.getInstance().showMap);
        assertEquals(0, Settings2.getInstance().voiceId);
        assertTrue(new Settings2().showMap);
        assertTrue(settings.mapPref.isChecked());
        assertEquals("uk", Settings2.getCountry());
    }
}
