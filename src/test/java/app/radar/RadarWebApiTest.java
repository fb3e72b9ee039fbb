/*
 * Sends real HTTP requests through RadarWebApi to a RadarWebServer listening on the port taken
 * from RadarWebApi.buildUrl. The server is started before each test and stopped after. Answer
 * implements both the JSON and the download callback, and its await() idles the main looper until
 * the single answer arrives. The tests cover an alert's report, listing, vote and removal, radar
 * reliability, the country and address lookups, a database update offer with its download, error
 * reporting, and the periodic licence check.
 */
package app.radar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.alert.RadarAlert;
import network.ErrorInfo;
import server.RadarWebServer;

/** RadarWebApi against the web-service stand-in, on the port the endpoint settings name. */
@RunWith(RobolectricTestRunner.class)
public class RadarWebApiTest {

    RadarWebServer server;

    /** Waits for the one answer of a request, letting the main looper deliver it. */
    static class Answer implements RadarWebApi.JsonCallback, DownloadResponseHandler {
        /**
         * A one-shot latch counted down by either callback, so each Answer serves exactly one
         * request.
         */
        final CountDownLatch done = new CountDownLatch(1);
        JSONObject json;
        ErrorInfo error;
        byte[] data;

        @Override public void onResult(JSONObject response, ErrorInfo errorInfo) { json = response; error = errorInfo; done.countDown(); }
        @Override public void onResponse(byte[] bytes, ErrorInfo errorInfo) { data = bytes; error = errorInfo; done.countDown(); }

        /**
         * Callbacks are delivered on the main looper, so waiting alone would never see them. Up to
         * 500 rounds of idle plus a 20 ms wait gives about 10 s before the test fails.
         */
        Answer await() throws InterruptedException {
            for (int i = 0; i < 500 && done.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                done.await(20, TimeUnit.MILLISECONDS);
            }
            assertEquals("an answer came", 0, done.getCount());
            return this;
        }
    }

    /**
     * buildUrl turns the page name into the service URL, and postToServer sends the form
     * parameters as a POST.
     */
    static Answer post(String page, RadarWebApi.FormParams params) throws InterruptedException {
        Answer answer = new Answer();
        RadarWebApi.postToServer(RadarWebApi.buildUrl(page), params, answer);
        return answer.await();
    }

    @Before
    public void startServer() throws Exception {
        // The server listens on the port the app's own URLs use, so no client setting changes.
        int port = Uri.parse(RadarWebApi.buildUrl("")).getPort();
        server = new RadarWebServer(port).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aReportedAlertIsListedAsMineVotedOnAndRemoved() throws Exception {
        RadarWebApi.FormParams report = RadarWebApi.locationParams(51.455, -0.98);
        report.put("tipo_alerta", "3");
        // The text is sent with a backslash before the apostrophe and read back as "It's here", so
        // that escaping is removed on the way through.
        report.put("texto", "It\\'s here");
        int id = post("ws_notify_alert.php", report).json.getInt("id_alerta");

        // Asked from about 1 km away, the list holds the one alert, with mine = 1 because the same
        // client reported it.
        JSONArray alerts = post("ws_get_alerts.php", RadarWebApi.locationParams(51.46, -0.97)).json.getJSONArray("alerts");
        assertEquals(1, alerts.length());
        assertEquals(id, alerts.getJSONObject(0).getInt("id_alerta"));
        assertEquals("It's here", alerts.getJSONObject(0).getString("texto"));
        assertEquals(1, alerts.getJSONObject(0).getInt("mine"));

        Answer vote = new Answer();
        RadarWebApi.confirmAlert(id, true, vote);
        assertEquals(1, vote.await().json.getInt("ok"));

        RadarWebApi.FormParams remove = RadarWebApi.baseParams();
        remove.put("id_alerta", String.valueOf(id));
        assertNull(post("ws_remove_alert.php", remove).error);
        assertNull(server.state.alert(id));
    }

    @Test
    public void votesOnARadarChangeItsReliability() throws Exception {
        RadarAlert radar = new RadarAlert(42, 51.5005, -0.127, 1, 50, "Westminster", 0, 0, 0, 0);
        Answer before = new Answer();
        RadarWebApi.getRadarReliability(radar, before);
        // An unvoted radar reports reliability 1, and one confirmation raises it to 4.
        assertEquals(1, before.await().json.getInt("reliability"));

        Answer confirmed = new Answer();
        RadarWebApi.confirmRadar(radar, true, confirmed);
        assertEquals(4, confirmed.await().json.getInt("reliability"));
    }

    @Test
    public void countryAndAddressLookupsAnswerFromThePlaceAsked() throws Exception {
        Answer country = new Answer();
        RadarWebApi.getCountry(51.5005, -0.127, country);
        assertEquals("uk", country.await().json.getString("country_code"));

        JSONObject address = post("ws_get_address.php", RadarWebApi.locationParams(51.5005, -0.127)).json;
        assertTrue(address.toString().contains("Parliament Square"));
    }

    @Test
    public void theUpdateCheckOffersANewerDatabaseThatCanBeDownloaded() throws Exception {
        byte[] file = "newer database".getBytes(StandardCharsets.UTF_8);
        server.state.publishDatabase("uk", 7, "radars_uk.db", file);
        // checkUpdateDatabase asks for AppUtils.currentCountry. Local version 3 is older than the
        // published 7, so the answer carries update = 1 and a download url.
        AppUtils.currentCountry = "uk";

        Answer older = new Answer();
        RadarWebApi.checkUpdateDatabase(3, older);
        JSONObject offer = older.await().json;
        assertEquals(1, offer.getInt("update"));

        Answer download = new Answer();
        // A GET through sendRequest returns the published bytes unchanged to the
        // DownloadResponseHandler side of Answer.
        RadarWebApi.sendRequest(Request.Method.GET, offer.getString("url"), null, download);
        assertArrayEquals(file, download.await().data);
    }

    @Test
    public void errorsReachTheCallbackWithTheServersMessageOrNoAnswer() throws Exception {
        Answer unknown = post("ws_no_such_page.php", RadarWebApi.baseParams());
        // An unknown page gives the server's 404 and message in ErrorInfo. With the server
        // stopped, json is null and the code is -1.
        assertEquals(404, unknown.error.code);
        assertEquals("Unknown service ws_no_such_page.php", unknown.error.message);

        server.stop();
        Answer down = new Answer();
        RadarWebApi.getCountry(51.455, -0.98, down);
        assertNull(down.await().json);
        assertEquals(-1, down.error.code);
    }

    @Test
    public void whenTheLicenceCheckIsDueAndRefusedTheRequestStillGoesOutWithoutLicenceData() throws Exception {
        // Setting it to 1 makes the check due. Afterwards it is later than now, so the next check
        // is put off even though the licence check was refused.
        RadarWebApi.lastRequestTime = 1; // the periodic check is due
        Answer answer = new Answer();
        RadarWebApi.getCountry(51.455, -0.98, answer);
        assertEquals("uk", answer.await().json.getString("country_code"));
        assertTrue(RadarWebApi.lastRequestTime > System.currentTimeMillis());
    }
}
