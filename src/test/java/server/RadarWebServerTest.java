/*
 * Drives an in-process RadarWebServer over real HTTP and checks each answer as literal text. Each
 * test posts url-encoded forms through post() and compares the "status body" string it gets back,
 * and some tests also read server.state directly. A new server is started before each test and
 * stopped after it, so alerts, votes, users and published databases never carry over from one test
 * to the next. The tests cover alert reporting, listing, voting and removal, radar votes, country
 * and address lookups, the database update check and download, stored user data, and the error
 * answers.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The web-service stand-in answered as RadarWebApi asks it: form posts with the app's parameter
 * names (baseParams: id_dispositivo, pais, the token under ""...), JSON answers, {"msg"} errors.
 */
public class RadarWebServerTest {

    RadarWebServer server;

    @Before
    public void start() throws IOException {
        server = new RadarWebServer(0).start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** POSTs the form (name, value, name, value...) and gives "status body". */
    String post(String page, String... form) throws IOException {
        // Every request starts with the same fixed parameters, including one with an empty name,
        // before the test's own pairs are appended.
        StringBuilder body = new StringBuilder("ws_version=2&password=YOUR_WS_PASSWORD&os=0&=token");
        for (int i = 0; i < form.length; i += 2)
            body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + page).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        // HttpURLConnection throws from getInputStream on an error status, so answers of 400 or
        // above are read from the error stream instead; that is how the {"msg"} bodies reach the
        // assertions.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return status + " " + new String(RadarWebServer.readAll(in), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aReportedAlertIsListedVotedOnAndRemovableOnlyByItsOwner() throws IOException {
        // The Java literal sends It\'s here with a backslash, and the listing below answers "It's
        // here", so the server drops the escape.
        assertEquals("200 {\"id_alerta\":1}", post("ws_notify_alert.php", "id_dispositivo", "me", "latitud", "51.455000",
                "longitud", "-0.980000", "tipo_alerta", "3", "texto", "It\\'s here", "speed", "12.5000"));
        String list = post("ws_get_alerts.php", "id_dispositivo", "me", "latitud", "51.460000", "longitud", "-0.970000");
        // Coordinates come back trimmed (51.455000 becomes 51.455), and only the start of tiempo
        // is checked because its last part depends on how long the test takes.
        assertTrue(list, list.startsWith("200 {\"alerts\":[{\"id_alerta\":1,\"tipo_alerta\":3,\"latitud\":51.455,\"longitud\":-0.98,\"texto\":\"It's here\",\"tiempo\":\"00:00:"));
        // mine is 1 because the same device "me" that reported the alert is asking for the list.
        assertTrue(list, list.endsWith("\"ok\":0,\"ko\":0,\"mine\":1}]}"));
        // Asked from a point far from the alert, the list is empty, so alerts are filtered by
        // where the asking device is.
        assertEquals("200 {\"alerts\":[]}", post("ws_get_alerts.php", "id_dispositivo", "me", "latitud", "55.95", "longitud", "-3.2"));

        // Each device holds one vote per alert; a later vote from "you" replaces its earlier one,
        // so the counts go ok 1, ko 1, then ok 0, ko 2.
        assertEquals("200 {\"id_alerta\":1,\"ok\":1,\"ko\":0}", post("ws_confirm_alert.php", "id_dispositivo", "you", "id_alerta", "1", "estado", "1"));
        assertEquals("200 {\"id_alerta\":1,\"ok\":1,\"ko\":1}", post("ws_confirm_alert.php", "id_dispositivo", "them", "id_alerta", "1", "estado", "0"));
        assertEquals("200 {\"id_alerta\":1,\"ok\":0,\"ko\":2}", post("ws_confirm_alert.php", "id_dispositivo", "you", "id_alerta", "1", "estado", "0"));

        // A device other than the reporter gets 403 and the alert stays; only the reporter's
        // request removes it.
        assertEquals("403 {\"msg\":\"Only the device that reported alert 1 can remove it\"}", post("ws_remove_alert.php", "id_dispositivo", "you", "id_alerta", "1"));
        assertEquals("200 {\"id_alerta\":1,\"removed\":1}", post("ws_remove_alert.php", "id_dispositivo", "me", "id_alerta", "1"));
        assertNull(server.state.alert(1));
        // Once an alert is removed, voting on it gives 404 rather than creating it again.
        assertEquals("404 {\"msg\":\"Unknown alert 1\"}", post("ws_confirm_alert.php", "id_dispositivo", "you", "id_alerta", "1", "estado", "1"));
    }

    @Test
    public void votesOnARadarChangeItsReliability() throws IOException {
        String[] radar = {"latitud", "51.500500", "longitud", "-0.127000", "id_radar", "42"};
        // A radar nobody has voted on answers reliability 1 with zero counts. One ok vote makes it
        // 4, and two ok votes with one ko vote make it 3.
        assertEquals("200 {\"id_radar\":42,\"reliability\":1,\"ok\":0,\"ko\":0}", post("ws_get_mobile_radar_reliability.php", with(radar, "id_dispositivo", "a")));
        assertEquals("200 {\"id_radar\":42,\"reliability\":4,\"ok\":1,\"ko\":0}", post("ws_confirm_radar.php", with(radar, "id_dispositivo", "a", "tipo", "1", "correcto", "1")));
        post("ws_confirm_radar.php", with(radar, "id_dispositivo", "b", "tipo", "1", "correcto", "1"));
        post("ws_confirm_radar.php", with(radar, "id_dispositivo", "c", "tipo", "1", "correcto", "0"));
        assertEquals("200 {\"id_radar\":42,\"reliability\":3,\"ok\":2,\"ko\":1}", post("ws_get_mobile_radar_reliability.php", with(radar, "id_dispositivo", "a")));
    }

    @Test
    public void countryAndAddressComeFromTheShippedPlaces() throws IOException {
        assertEquals("200 {\"country_code\":\"uk\"}", post("ws_get_country.php", "id_dispositivo", "a", "latitud", "54.598000", "longitud", "-5.930000"));
        assertEquals("200 {\"country_code\":\"ie\"}", post("ws_get_country.php", "id_dispositivo", "a", "latitud", "53.0", "longitud", "-8.0"));
        assertEquals("200 {\"address\":\"A4 Bath Road, Reading\"}", post("ws_get_address.php", "id_dispositivo", "a", "latitud", "51.455", "longitud", "-0.98"));
        // Where no place is known the answer is 404, and the message shows the coordinates as
        // parsed doubles (0 becomes 0.0).
        assertEquals("404 {\"msg\":\"No address known at 0.0,0.0\"}", post("ws_get_address.php", "id_dispositivo", "a", "latitud", "0", "longitud", "0"));
    }

    @Test
    public void theUpdateCheckOffersANewerDatabaseForDownload() throws IOException {
        // Until a database is published the check answers update 0 and echoes the version the
        // client sent.
        assertEquals("200 {\"update\":0,\"version\":3}", post("ws_check_update_database.php", "id_dispositivo", "a", "pais", "uk", "version", "3"));
        byte[] file = {1, 2, 3, (byte) 200};
        server.state.publishDatabase("uk", 7, "radars_uk.db", file);
        String url = server.baseUrl() + "/db/uk/radars_uk.db";
        assertEquals("200 {\"update\":1,\"version\":7,\"url\":\"" + url + "\"}", post("ws_check_update_database.php", "id_dispositivo", "a", "pais", "uk", "version", "3"));
        assertEquals("200 {\"update\":0,\"version\":7}", post("ws_check_update_database.php", "id_dispositivo", "a", "pais", "uk", "version", "7"));
        // The byte cast from 200 is negative in Java, so matching the download shows the file is
        // served byte for byte.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(file, RadarWebServer.readAll(in));
        }
    }

    @Test
    public void usersRegistrationsAndLocationUploadsAreKept() throws IOException {
        assertEquals("200 {\"id_dispositivo\":\"a\",\"reports\":1}", post("ws_user.php", "id_dispositivo", "a", "latitud", "0.000000", "longitud", "0.000000", "locale", "en_GB", "premium", "0"));
        assertEquals("en_GB", server.state.user("a").get("locale"));
        assertEquals("200 {\"e\":\"me@example.org\",\"i\":\"L1\",\"pending\":1}", post("ws_confirm_register.php", "id_dispositivo", "a", "e", "me@example.org", "i", "L1", "lang", "en"));
        assertEquals("200 {\"stored\":1}", post("ws_upload_location_data_gps.php", "id_dispositivo", "a", "loc_data", "[1,2]"));
        // The loc_data text is kept exactly as posted, as the first entry stored for that device.
        assertEquals("[1,2]", server.state.locationData("a").get(0));
    }

    @Test
    public void unknownOrMalformedRequestsGetTheErrorAnswer() throws IOException {
        assertEquals("404 {\"msg\":\"Unknown service ws_nothing.php\"}", post("ws_nothing.php", "id_dispositivo", "a"));
        // Both coordinates are present, yet the answer names the missing id_dispositivo.
        assertEquals("400 {\"msg\":\"Missing parameter id_dispositivo\"}", post("ws_get_country.php", "latitud", "1", "longitud", "1"));
        assertEquals("400 {\"msg\":\"Parameter latitud is not a number\"}", post("ws_get_address.php", "id_dispositivo", "a", "latitud", "north", "longitud", "1"));
        assertEquals("400 {\"msg\":\"Parameter estado must be 0 or 1\"}", post("ws_confirm_alert.php", "id_dispositivo", "a", "id_alerta", "1", "estado", "2"));
        // After stop no connection can be made, so post throws IOException. fail throws
        // AssertionError, which the catch does not take, so the test fails if a request still gets
        // through.
        server.stop();
        try {
            post("ws_get_country.php", "id_dispositivo", "a", "latitud", "1", "longitud", "1");
            fail("the server is down");
        } catch (IOException expected) {
        }
    }

    /**
     * Builds a new array holding base and then more, e.g. the radar's six entries plus two more
     * give eight, leaving the shared radar array unchanged.
     */
    static String[] with(String[] base, String... more) {
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }
}
