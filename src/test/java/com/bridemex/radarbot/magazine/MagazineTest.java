/*
 * Checks the magazine index and browser screens against a local RadarWebServer on a free port,
 * whose base URL is written into the Remote Config defaults. The index must list the two published
 * magazines, and clicking the second starts the browser with its id. The browser must then load
 * that magazine's URL and show its title. pointEndpointAt and waitFor are public and static, and
 * LoginTest reuses them.
 */
package com.bridemex.radarbot.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridemex.radars_uk_free.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.radar.AppConfig;
import server.RadarWebServer;

/** The magazine list and one issue, from the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MagazineTest {

    private RadarWebServer server;

    @Before
    public void startServer() throws Exception {
        // The default FirebaseApp must exist before FirebaseRemoteConfig.getInstance is called in
        // pointEndpointAt.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        server = new RadarWebServer(0).start();
        pointEndpointAt(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The endpoint setting names port 8089; this test's server runs on a free port. */
    @SuppressWarnings("unchecked")
    public static void pointEndpointAt(String url) throws Exception {
        // AppConfig.getInstance runs first; then reflection on the private defaults field of the
        // Remote Config instance puts the given URL under endpoint_ws_radarbot.
        AppConfig.getInstance();
        Field defaults = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        defaults.setAccessible(true);
        ((Map<String, String>) defaults.get(FirebaseRemoteConfig.getInstance())).put("endpoint_ws_radarbot", url);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 250 rounds of an idle plus a 20 ms sleep, about 5 s, before the final
        // assertion fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void listShowsTheServersMagazinesAndOpensOne() throws Exception {
        server.state.publishMagazine("m1", "Spring issue", "Speed cameras on the coast", null, "http://127.0.0.1/m1");
        server.state.publishMagazine("m2", "Summer issue", "Driving abroad", null, "http://127.0.0.1/m2");

        MagazineIndexActivity index = Robolectric.buildActivity(MagazineIndexActivity.class).setup().get();
        ListView list = index.findViewById(R.id.list);
        // The list fills only after the server replies, so its row count is polled.
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Position 1 is the second published magazine, m2.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Summer issue", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Driving abroad", ((TextView) row.findViewById(R.id.summary)).getText().toString());

        // Clicking position 1 must start the browser with m2 as the rb_magazine_id extra.
        list.performItemClick(row, 1, 1);
        Intent opened = shadowOf(index).getNextStartedActivity();
        assertEquals(MagazineBrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("m2", opened.getStringExtra("rb_magazine_id"));

        MagazineBrowserActivity browser = Robolectric.buildActivity(MagazineBrowserActivity.class, opened).setup().get();
        WebView page = browser.findViewById(R.id.web_view);
        // The page load comes after the server's reply, so the last loaded URL is polled.
        waitFor(() -> "http://127.0.0.1/m2".equals(shadowOf(page).getLastLoadedUrl()));
        assertEquals("Summer issue", browser.getTitle().toString());
    }
}
