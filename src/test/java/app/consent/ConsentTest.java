/*
 * Robolectric tests that drive the Didomi consent SDK through start-up, its notice dialog, stored
 * and expired choices, and a sync with a local web server. Each test starts the SDK through
 * startSdk, which registers a listener that appends consent-changed and sync-done events to the
 * shared events list, then initializes the SDK and waits until it is ready. Tests open the notice
 * in a fresh activity and click a button inside the dialog fragment. They then check the shared
 * preferences, the decoded IAB TCF string and the SDK's status queries. resetFacade clears the SDK
 * singleton and the service locator before each test, and tests also call it midway to simulate a
 * restart over the same preferences.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bridemex.radars_uk_free.R;
import com.bridemex.radarbot.Splash;
import com.iabtcf.decoder.TCString;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.SyncDoneEvent;
import io.didomi.sdk.functionalinterfaces.DidomiEventListener;
import io.didomi.sdk.user.UserAuthWithHashParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import preferences.util.PreferencesHelper;
import server.RadarWebServer;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /**
     * Fragment tag used to find the notice dialog in an activity's support fragment manager;
     * notice() returns null when no fragment has this tag, and the tests read that as "the notice
     * is not shown".
     */
    private static final String NOTICE_TAG = "io.didomi.dialog.CONSENT_NOTICE";

    /**
     * A copy-on-write list lets countEvents iterate while the listener may still be adding events;
     * JUnit builds a new test object per test method, so each test starts with an empty list.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Only the sync test creates a server; stopServer stops it after that test and does nothing
     * otherwise.
     */
    private RadarWebServer server;

    @Before
    public void resetFacade() throws Exception {
        // Reflection sets Didomi's static instance field to null so the next getInstance builds a
        // new SDK object instead of reusing one that is already initialized.
        Field instance = Didomi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Drops the service-locator component as well, so the next start does not reuse objects
        // built for the previous SDK instance.
        ServiceLocator.setComponent(null);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    // --- Start: configuration, notice, agree / disagree ---

    @Test
    public void initializesFromTheBundledConfiguration() {
        Didomi didomi = startSdk();
        ConsentConfigLoader config = ServiceLocator.getComponent().consentConfigLoaderProvider.get();
        assertEquals("Radars UK", config.getAppConfig().getApp().getName());
        assertTrue(config.isLegIntEnabled());
        VendorRepository vendors = didomi.vendorRepository;
        assertNotNull(vendors.findPurpose("geolocation_data"));
        assertNotNull(vendors.findPurpose("cookies"));
        assertNotNull(vendors.findVendor("c:heremaps-fHzdzpk6"));
        assertNotNull(vendors.findVendor("1"));
        // The bundled configuration must yield exactly three required vendors.
        assertEquals(3, vendors.requiredVendors.size());
        // With no choice stored yet, the SDK must still ask for consent.
        assertTrue(shouldCollect(didomi));
    }

    @Test
    public void agreeToAllStoresTheChoice() throws Exception {
        Didomi didomi = startSdk();
        FragmentActivity activity = showNotice(didomi);
        click(activity, R.id.button_agree);

        assertNull(notice(activity));
        // Checked with at least one rather than exactly one, because a single click may raise more
        // than one consent-changed event.
        assertTrue(countEvents(ConsentChangedEvent.class) >= 1);
        assertNotNull(prefs().getString("Didomi_Token", null));
        // The IAB TCF string stored under its standard key is decoded here; agreeing to all must
        // set purposes 1 and 2 and vendors 1 and 2.
        TCString tcString = TCString.decode(prefs().getString("IABTCF_TCString", null));
        assertTrue(tcString.getPurposesConsent().contains(1));
        assertTrue(tcString.getPurposesConsent().contains(2));
        assertTrue(tcString.getVendorConsent().contains(1));
        assertTrue(tcString.getVendorConsent().contains(2));
        assertEquals(Boolean.TRUE, didomi.getUserConsentStatusForPurpose("geolocation_data"));
        assertEquals(Boolean.TRUE, didomi.getUserConsentStatusForVendor("c:heremaps-fHzdzpk6"));
        // Once any choice is stored, consent no longer needs to be collected.
        assertFalse(shouldCollect(didomi));
    }

    @Test
    public void disagreeToAllStoresTheChoice() throws Exception {
        Didomi didomi = startSdk();
        FragmentActivity activity = showNotice(didomi);
        click(activity, R.id.button_disagree);

        assertNull(notice(activity));
        assertTrue(countEvents(ConsentChangedEvent.class) >= 1);
        assertNotNull(prefs().getString("Didomi_Token", null));
        TCString tcString = TCString.decode(prefs().getString("IABTCF_TCString", null));
        // Refusing leaves both consent sets empty, yet a token is still stored and shouldCollect
        // is false: a refusal counts as a recorded choice too.
        assertTrue(tcString.getPurposesConsent().isEmpty());
        assertTrue(tcString.getVendorConsent().isEmpty());
        assertEquals(Boolean.FALSE, didomi.getUserConsentStatusForPurpose("geolocation_data"));
        assertEquals(Boolean.FALSE, didomi.getUserConsentStatusForVendor("c:heremaps-fHzdzpk6"));
        assertFalse(shouldCollect(didomi));
    }

    @Test
    public void privacyPolicyOnTheStartsNoticeOpensTheConfiguredAddress() throws Exception {
        Didomi didomi = startSdk();
        // The notice is shown over the app's launcher activity instead of a plain
        // FragmentActivity.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        didomi.showNotice(splash);
        idle();
        click(splash, R.id.button_privacy);

        // Robolectric records started activities instead of launching them, so the privacy
        // button's VIEW intent can be read back and its address compared.
        Intent policy = shadowOf(splash).getNextStartedActivity();
        assertNotNull(policy);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://www.example.com/radars-uk/privacy", policy.getDataString());
    }

    // --- Next start: stored choice kept, expired choice asked again ---

    @Test
    public void storedChoiceIsReloadedAndTheNoticeIsNotShownAgain() throws Exception {
        Didomi didomi = startSdk();
        click(showNotice(didomi), R.id.button_agree);

        // Simulates a restart: the SDK singleton and component are dropped, while the stored
        // preferences remain.
        resetFacade();
        Didomi restarted = startSdk();
        assertFalse(shouldCollect(restarted));
        assertEquals(Boolean.TRUE, restarted.getUserConsentStatusForPurpose("geolocation_data"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Asking for the notice again with a valid stored choice must add no dialog.
        restarted.showNotice(activity);
        idle();
        assertNull(notice(activity));
    }

    @Test
    public void expiredChoiceShowsTheNoticeAgain() throws Exception {
        Didomi didomi = startSdk();
        click(showNotice(didomi), R.id.button_agree);
        JSONObject token = new JSONObject(prefs().getString("Didomi_Token", null));
        // Moves the token's update time into the past; commit writes synchronously, so the
        // restarted SDK reads the changed token.
        token.put("updated", "2020-01-01T00:00:00Z");
        prefs().edit().putString("Didomi_Token", token.toString()).commit();

        resetFacade();
        Didomi restarted = startSdk();
        // The old choice is treated as expired: consent must be collected again, the purpose
        // status is null (unknown), and the notice shows.
        assertTrue(shouldCollect(restarted));
        assertNull(restarted.getUserConsentStatusForPurpose("geolocation_data"));
        assertNotNull(notice(showNotice(restarted)));
    }

    // --- Sync and API events with the web service ---

    @Test
    public void syncSendsTheChoiceAndAppliesTheServers() throws Exception {
        server = new RadarWebServer(0).start();
        // A later choice of the same user, made on another device, is held by the web service
        Map<String, Object> consents = new LinkedHashMap<>();
        consents.put("purposes", choices(List.of("cookies"), List.of("geolocation_data")));
        consents.put("vendors", choices(List.of("1"), List.of("c:heremaps-fHzdzpk6")));
        // The server-side token has a far-future update time, so it is newer than the choice made
        // below; it enables cookies and vendor 1 and disables geolocation_data and the other
        // vendor.
        server.consent.storeToken("driver-1", "2999-01-01T00:00:00Z", consents);

        Didomi didomi = startSdk();
        waitFor(() -> countEvents(SyncDoneEvent.class) >= 1); // the sync at start, skipped without a user
        // The server address and the user are set only after the start-up sync has finished, so
        // that sync leaves no record and syncRequests("driver-1").get(0) is the request caused by
        // the agree click.
        didomi.contextHelper.setApiBaseUrl(server.baseUrl() + "/consent/");
        ServiceLocator.getComponent().organizationUserRepositoryProvider.get()
                .setUserAuthParams(new UserAuthWithHashParams("driver-1", "hash-md5", "secret-1", "digest", "salt", null));
        // Clears the start-up events so only events from the click remain.
        events.clear();
        click(showNotice(didomi), R.id.button_agree);

        // Waits until the SDK has recorded a sync date and the server has received at least one
        // event.
        waitFor(() -> didomi.consentRepository.getConsentToken().getLastSyncDate() != null && !server.consent.events().isEmpty());
        // The first request for the user carries the local choice, in which agreeing to all
        // enabled geolocation_data.
        JSONObject user = new JSONObject(server.consent.syncRequests("driver-1").get(0)).getJSONObject("user");
        String sentPurposes = user.getJSONObject("token").getJSONObject("consents").getJSONObject("purposes").getJSONArray("enabled").toString();
        assertTrue(sentPurposes.contains("geolocation_data"));
        // The event list is the failure message, so a failing run shows what the server did
        // receive.
        assertTrue(server.consent.events().toString(), server.consent.events().toString().contains("consent.given"));

        // After the sync, the server's newer token wins over the local agree-all: geolocation_data
        // and the other vendor are now refused, and cookies stay accepted.
        assertEquals(Boolean.FALSE, didomi.getUserConsentStatusForPurpose("geolocation_data"));
        assertEquals(Boolean.FALSE, didomi.getUserConsentStatusForVendor("c:heremaps-fHzdzpk6"));
        assertEquals(Boolean.TRUE, didomi.getUserConsentStatusForPurpose("cookies"));
    }

    /**
     * Builds the enabled/disabled shape stored for purposes and vendors in a server token; the
     * LinkedHashMap keeps insertion order.
     */
    private static Map<String, Object> choices(List<String> enabled, List<String> disabled) {
        Map<String, Object> choices = new LinkedHashMap<>();
        choices.put("enabled", enabled);
        choices.put("disabled", disabled);
        return choices;
    }

    // --- helpers ---

    private Didomi startSdk() {
        Didomi didomi = Didomi.getInstance();
        // The listener is added before initialize so events raised during start-up, such as the
        // first sync, are captured.
        didomi.addEventListener(new DidomiEventListener() {
            @Override
            public void onConsentChanged(ConsentChangedEvent event) {
                events.add(event);
            }

            @Override
            public void onSyncDone(SyncDoneEvent event) {
                events.add(event);
            }
        });
        // Readiness need not be reached when initialize returns, so isReady is polled; the final
        // idle runs any UI work the ready state posted.
        didomi.initialize(RuntimeEnvironment.getApplication(), new DidomiInitializeParameters("test-key"));
        waitFor(didomi::isReady);
        idle();
        return didomi;
    }

    /**
     * Each call builds a new activity, so notice() on the returned activity only sees the notice
     * shown here.
     */
    private FragmentActivity showNotice(Didomi didomi) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        didomi.showNotice(activity);
        idle();
        return activity;
    }

    private static DialogFragment notice(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(NOTICE_TAG);
        return (DialogFragment) fragment;
    }

    /**
     * Asserts the notice is present first, so a missing dialog fails with a clear message instead
     * of a null pointer; the idle after the click lets dismissal and callbacks posted to the main
     * looper run before the caller asserts.
     */
    private void click(FragmentActivity activity, int buttonId) {
        DialogFragment notice = notice(activity);
        assertNotNull("the notice is shown", notice);
        notice.requireView().findViewById(buttonId).performClick();
        idle();
    }

    /**
     * Wraps any exception from the status query in an AssertionError so callers need no throws
     * clause.
     */
    private static boolean shouldCollect(Didomi didomi) {
        try {
            return didomi.shouldConsentBeCollected();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Matches with isInstance, so subclasses of the given event type are counted too.
     */
    private int countEvents(Class<?> type) {
        int count = 0;
        for (Object event : events) {
            if (type.isInstance(event)) count++;
        }
        return count;
    }

    /**
     * The tests read the SDK's stored keys, such as the token and the TCF string, from these
     * preferences.
     */
    private static SharedPreferences prefs() {
        return PreferencesHelper.getSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the tasks queued on Robolectric's main looper; without it, posted UI work such as
     * fragment transactions would not have run when assertions read the result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * Polls for up to 15 seconds, idling the main looper and then sleeping 20 ms each round, so at
     * most about 750 rounds; past the deadline it fails with "timed out". The last idle runs tasks
     * posted by the work that made the condition true.
     */
    private static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }
}
