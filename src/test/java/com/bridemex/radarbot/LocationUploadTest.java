/*
 * Checks that the fixes of a trip are uploaded when tracking stops, and only those driven after
 * the user gave consent. setUp starts a local web server on the port of the tracker endpoint,
 * clears the auth token, resets the consent SDK's singleton so each test starts with no choice
 * made, and creates a tracker without starting it. The test drives three fixes, agrees on the
 * consent notice, drives three more and stops tracking. It then polls until both server.state and
 * server.here hold one upload with the same three fixes. waitFor does the polling, idling the main
 * looper between checks so callbacks can run while the server answers.
 */
package com.bridemex.radarbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import app.auth.AuthManager;
import app.consent.ServiceLocator;
import app.radar.AppConfig;
import app.radar.RadarWebApi;
import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import server.RadarWebServer;

/**
 * The tracker hands the fixes of a trip to RadarWebApi.uploadLocationData when tracking stops: the fixes
 * driven with the user's consent reach the tracker endpoint and the HERE ingest stand-in, the others nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationUploadTest {
    RadarWebServer server;
    GPSTracker tracker;
    LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The server listens on the port taken from the configured tracker endpoint, so the app's
        // requests reach it.
        server = new RadarWebServer(Uri.parse(AppConfig.getInstance().getString("endpoint_ws_tracker")).getPort()).start();
        // A token issued by an earlier test's server is unknown to this one
        AuthManager.instance.token = null;
        // A consent SDK of this app, with no choice made yet
        Field instance = Didomi.class.getDeclaredField("instance");
        // The SDK keeps a static singleton; clearing it by reflection, along with the
        // ServiceLocator component, makes getInstance below build a fresh one.
        instance.setAccessible(true);
        instance.set(null, null);
        ServiceLocator.setComponent(null);
        Didomi.getInstance().initialize((Application) context, new DidomiInitializeParameters("test-key"));
        // Initialization is not done when initialize returns, so the test waits until the SDK
        // reports ready.
        waitFor(() -> Didomi.getInstance().isReady());
        app.radar.RadarMapFragment.instance = null;
        // The tracker is only created here; the test starts it when it needs to.
        tracker = Robolectric.buildService(GPSTracker.class).create().get();
    }

    @After
    public void tearDown() {
        tracker.onDestroy();
        GPSTracker.locationTracker = null;
        // The server is stopped last, after the tracker that sends to it.
        server.stop();
    }

    /** Three fixes north along longitude -0.1. */
    void drive() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(51.500 + i * 0.001);
            location.setLongitude(-0.1);
            location.setSpeed(10f);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fixesAreUploadedOnlyWithConsent() throws Exception {
        // The device id the app sends with its requests, used to look up what the server stored
        // for this device.
        String device = RadarWebApi.baseParams().get("id_dispositivo");
        // Tracking starts before any consent, so the first drive's fixes are made without it.
        tracker.startTracking();
        tracker.lastAlertsRequestMillis = Long.MAX_VALUE / 2;
        drive();

        // The user agrees to all on the consent notice; the next trip's fixes go out
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Didomi.getInstance().showNotice(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The notice is found by its fragment tag, and its agree button is clicked as a user
        // would.
        DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("io.didomi.dialog.CONSENT_NOTICE");
        notice.requireView().findViewById(com.bridemex.radars_uk_free.R.id.button_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drive();
        // Stopping tracking is what hands the trip's fixes to the upload.
        tracker.stopTracking();

        // Both endpoints have to hold exactly one upload before the contents are read.
        waitFor(() -> server.state.locationData(device).size() == 1
                && server.here.ingested("radarbot-stream", "radarbot-stream-layer-json").size() == 1);
        // Only the fixes driven with consent: those of the refused part of the trip were not kept
        JSONArray fixes = new JSONArray(server.state.locationData(device).get(0));
        // Three fixes, not six: the last one is the i = 2 fix at 51.500 + 2 × 0.001 = 51.502.
        assertEquals(3, fixes.length());
        assertEquals(51.502, fixes.getJSONObject(2).getDouble("lat"), 1e-9);
        // Both endpoints received the same JSON array.
        assertEquals(fixes.toString(), new JSONArray(server.here.ingested("radarbot-stream", "radarbot-stream-layer-json").get(0)).toString());
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Polls for up to 15 000 ms, idling the main looper and sleeping 20 ms between checks; past
     * the deadline it fails with "timed out".
     */
    static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
