// Stands in for the app's web service: the ws_*.php pages that RadarWebApi posts to under the
// remote-config endpoints endpoint_ws_radarbot and endpoint_ws_tracker, and the radar database
// download and the road-camera pictures (CameraImages). A plain JDK HTTP server on this machine's
// loopback that does the work from its own in-memory state (ServerState) and the places it ships
// (Places). The HERE token and ingest services the app also reaches are served beside them (HerePlatform).
//
// Start:  java -cp target/classes server.RadarWebServer [port] [--db CC=VERSION:FILE]...
// (port 8089 when none is given; each --db offers FILE as country CC's database at VERSION).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests reach handle, which merges query and POST form parameters, with body values replacing
 * query ones for the same key, and routes by path. Paths holding /db/ go to download, /cameras/
 * paths go to CameraImages, and any other path goes to the page named by its last segment in the
 * endpoints table, which must carry a non-empty id_dispositivo. A Refused exception becomes its
 * status with a {"msg":...} body, and any other runtime failure becomes 500. Page answers are maps
 * turned to JSON by toJson. Calling start again while running does nothing.
 */
public class RadarWebServer {

    public static final int DEFAULT_PORT = 8089;

    /** Radius of the alerts list when the request gives none. */
    public static final double DEFAULT_ALERTS_RADIUS_KM = 100;

    /** The parameters every request from RadarWebApi.baseParams carries and that no page stores. */
    private static final String[] TRANSPORT_PARAMS = {"", "password", "ws_version", "rb_version", "p", "os", "up", "x", "h"};

    /** One page of the web service: reads the request's parameters and answers with a JSON object. */
    interface Endpoint {
        Map<String, Object> answer(Map<String, String> params) throws ServerState.Refused;
    }

    public final ServerState state;
    public final ConsentApi consent = new ConsentApi();
    public final HerePlatform here = new HerePlatform();
    public boolean verbose;
    private final int requestedPort;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    public RadarWebServer(int port) {
        this(port, new ServerState());
    }

    public RadarWebServer(int port, ServerState state) {
        this.requestedPort = port;
        this.state = state;
        endpoints.put("ws_check_update_database.php", this::checkUpdateDatabase);
        endpoints.put("ws_confirm_alert.php", this::confirmAlert);
        endpoints.put("ws_confirm_radar.php", this::confirmRadar);
        endpoints.put("ws_get_country.php", this::getCountry);
        endpoints.put("ws_get_mobile_radar_reliability.php", this::getRadarReliability);
        endpoints.put("ws_notify_alert.php", this::notifyAlert);
        endpoints.put("ws_notify_radar.php", this::notifyRadar);
        endpoints.put("ws_get_address.php", this::getAddress);
        endpoints.put("ws_remove_alert.php", this::removeAlert);
        endpoints.put("ws_get_alerts.php", this::getAlerts);
        endpoints.put("ws_user.php", this::user);
        endpoints.put("ws_confirm_register.php", this::confirmRegister);
        endpoints.put("ws_upload_location_data_gps.php", this::uploadLocationData);
        endpoints.put("ws_get_magazines.php", this::getMagazines);
    }

    // ----- Start and stop

    /** Listens on the loopback address; port 0 takes any free port (see getPort). */
    public synchronized RadarWebServer start() throws IOException {
        if (http != null)
            return this;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        http.createContext("/", this::handle);
        http.createContext("/consent/", consent::handle);
        http.createContext("/oauth2/token", here::token);
        http.createContext("/ingest/", here::ingest);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http == null)
            return;
        http.stop(0);
        executor.shutdownNow();
        http = null;
        executor = null;
    }

    public synchronized int getPort() {
        return http != null ? http.getAddress().getPort() : requestedPort;
    }

    /** The address the endpoint settings point at, e.g. http://127.0.0.1:8089 */
    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        List<String> databases = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--db") && i + 1 < args.length)
                databases.add(args[++i]);
            else
                port = Integer.parseInt(args[i]);
        }
        RadarWebServer server = new RadarWebServer(port);
        for (String db : databases) {
            // CC=VERSION:FILE
            int eq = db.indexOf('='), colon = db.indexOf(':', eq);
            String file = db.substring(colon + 1);
            server.state.publishDatabase(db.substring(0, eq), Integer.parseInt(db.substring(eq + 1, colon)),
                    Paths.get(file).getFileName().toString(), Files.readAllBytes(Paths.get(file)));
        }
        server.verbose = true;
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Web service stand-in listening on " + server.baseUrl() + " (Ctrl-C stops it)");
    }

    // ----- HTTP

    void handle(HttpExchange exchange) throws IOException {
        int status;
        byte[] body;
        String contentType = "application/json; charset=utf-8";
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        try {
            String method = exchange.getRequestMethod();
            if (!method.equals("GET") && !method.equals("POST"))
                throw new ServerState.Refused(405, "Method " + method + " not allowed");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if (method.equals("POST"))
                parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);

            if (path.contains("/db/")) {
                body = download(path);
                contentType = "application/octet-stream";
            } else if (path.startsWith("/cameras/")) {
                body = CameraImages.picture(page);
                if (body == null)
                    throw new ServerState.Refused(404, "No camera picture " + path);
                contentType = "image/png";
            } else {
                Endpoint endpoint = endpoints.get(page);
                if (endpoint == null)
                    throw new ServerState.Refused(404, "Unknown service " + page);
                required(params, "id_dispositivo");
                body = toJson(endpoint.answer(params)).getBytes(StandardCharsets.UTF_8);
            }
            status = 200;
        } catch (ServerState.Refused e) {
            status = e.status;
            body = error(e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = error("Server error: " + e);
        }
        if (verbose)
            System.out.println(exchange.getRequestMethod() + " " + path + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The error answer: the code is the HTTP status and "msg" says why, as AlertErrorListener reads it. */
    static byte[] error(String message) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("msg", message);
        return toJson(json).getBytes(StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String form, Map<String, String> params) throws ServerState.Refused {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq == -1 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq == -1 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            } catch (IOException | IllegalArgumentException e) {
                throw new ServerState.Refused(400, "Malformed form data");
            }
        }
    }

    // ----- Parameters

    static String required(Map<String, String> params, String name) throws ServerState.Refused {
        String value = params.get(name);
        if (value == null || value.isEmpty())
            throw new ServerState.Refused(400, "Missing parameter " + name);
        return value;
    }

    static int intParam(Map<String, String> params, String name) throws ServerState.Refused {
        try {
            return Integer.parseInt(required(params, name).trim());
        } catch (NumberFormatException e) {
            throw new ServerState.Refused(400, "Parameter " + name + " is not a whole number");
        }
    }

    static double doubleParam(Map<String, String> params, String name, double min, double max) throws ServerState.Refused {
        double value;
        try {
            value = Double.parseDouble(required(params, name).trim());
        } catch (NumberFormatException e) {
            throw new ServerState.Refused(400, "Parameter " + name + " is not a number");
        }
        if (!(value >= min && value <= max))
            throw new ServerState.Refused(400, "Parameter " + name + " is out of range");
        return value;
    }

    static boolean flagParam(Map<String, String> params, String name) throws ServerState.Refused {
        int value = intParam(params, name);
        if (value != 0 && value != 1)
            throw new ServerState.Refused(400, "Parameter " + name + " must be 0 or 1");
        return value == 1;
    }

    static double latitude(Map<String, String> params) throws ServerState.Refused {
        return doubleParam(params, "latitud", -90, 90);
    }

    static double longitude(Map<String, String> params) throws ServerState.Refused {
        return doubleParam(params, "longitud", -180, 180);
    }

    // ----- Pages

    Map<String, Object> checkUpdateDatabase(Map<String, String> params) throws ServerState.Refused {
        int version = intParam(params, "version");
        String country = required(params, "pais");
        ServerState.Database db = state.database(country);
        Map<String, Object> json = new LinkedHashMap<>();
        boolean update = db != null && db.version > version;
        json.put("update", update ? 1 : 0);
        json.put("version", db != null ? db.version : version);
        if (update)
            json.put("url", baseUrl() + "/db/" + db.country + "/" + db.fileName);
        return json;
    }

    byte[] download(String path) throws ServerState.Refused {
        // /db/<country>/<file>
        String[] parts = path.substring(path.indexOf("/db/") + 4).split("/");
        ServerState.Database db = parts.length == 2 ? state.database(parts[0]) : null;
        if (db == null || !db.fileName.equals(parts[1]))
            throw new ServerState.Refused(404, "No database " + path);
        return db.content;
    }

    Map<String, Object> confirmAlert(Map<String, String> params) throws ServerState.Refused {
        int id = intParam(params, "id_alerta");
        boolean stillThere = flagParam(params, "estado");
        ServerState.Alert alert = state.voteAlert(params.get("id_dispositivo"), id, stillThere);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id_alerta", alert.id);
        json.put("ok", alert.okCount());
        json.put("ko", alert.koCount());
        return json;
    }

    Map<String, Object> confirmRadar(Map<String, String> params) throws ServerState.Refused {
        double lat = latitude(params), lon = longitude(params);
        int radarId = intParam(params, "id_radar");
        boolean mobile = flagParam(params, "tipo");
        boolean correct = flagParam(params, "correcto");
        return radarJson(state.voteRadar(params.get("id_dispositivo"), radarId, mobile, lat, lon, correct));
    }

    Map<String, Object> getRadarReliability(Map<String, String> params) throws ServerState.Refused {
        double lat = latitude(params), lon = longitude(params);
        int radarId = intParam(params, "id_radar");
        return radarJson(state.radarVotes(radarId, lat, lon));
    }

    static Map<String, Object> radarJson(ServerState.RadarVotes votes) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id_radar", votes.radarId);
        json.put("reliability", votes.reliability());
        json.put("ok", votes.okCount());
        json.put("ko", votes.koCount());
        return json;
    }

    Map<String, Object> getCountry(Map<String, String> params) throws ServerState.Refused {
        double lat = latitude(params), lon = longitude(params);
        String country = Places.countryAt(lat, lon);
        if (country == null)
            throw new ServerState.Refused(404, "No country known at " + lat + "," + lon);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("country_code", country);
        return json;
    }

    Map<String, Object> getAddress(Map<String, String> params) throws ServerState.Refused {
        double lat = latitude(params), lon = longitude(params);
        String address = Places.addressAt(lat, lon);
        if (address == null)
            throw new ServerState.Refused(404, "No address known at " + lat + "," + lon);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("address", address);
        return json;
    }

    Map<String, Object> notifyAlert(Map<String, String> params) throws ServerState.Refused {
        double lat = latitude(params), lon = longitude(params);
        int type = intParam(params, "tipo_alerta");
        // The app backslash-escapes single quotes in the text
        String text = params.containsKey("texto") ? params.get("texto").replace("\\'", "'") : "";
        Map<String, String> fix = new LinkedHashMap<>();
        for (String name : new String[]{"speed", "bearing", "accuracy"}) {
            if (params.containsKey(name)) {
                doubleParam(params, name, -Double.MAX_VALUE, Double.MAX_VALUE);
                fix.put(name, params.get(name));
            }
        }
        String country = params.get("pais");
        if (country == null || country.isEmpty())
            country = Places.countryAt(lat, lon);
        ServerState.Alert alert = state.reportAlert(params.get("id_dispositivo"), country, type, lat, lon, text, fix);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id_alerta", alert.id);
        return json;
    }

    /**
     * A problem with a radar (modo 0, problema 1-5) or a new radar (modo 1): the radar's key and
     * place (id_radar, latitud/longitud), the type, speed and point it should have (tipo_radar,
     * velocidad, latitud_radar/longitud_radar), the address and the comment.
     */
    Map<String, Object> notifyRadar(Map<String, String> params) throws ServerState.Refused {
        double lat = latitude(params), lon = longitude(params);
        boolean newRadar = flagParam(params, "modo");
        int problem = intParam(params, "problema");
        if (!newRadar && (problem < 1 || problem > 5))
            throw new ServerState.Refused(400, "Parameter problema must be 1 to 5 for a report");
        int radarId = intParam(params, "id_radar");
        int type = intParam(params, "tipo_radar");
        int speed = intParam(params, "velocidad");
        double radarLat = doubleParam(params, "latitud_radar", -90, 90);
        double radarLon = doubleParam(params, "longitud_radar", -180, 180);
        ServerState.RadarReport report = state.reportRadar(params.get("id_dispositivo"), params.get("pais"), newRadar,
                newRadar ? 0 : problem, radarId, lat, lon, type, speed, radarLat, radarLon, params.get("direccion"),
                params.containsKey("texto") ? params.get("texto") : "");
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id_reporte", report.id);
        return json;
    }

    Map<String, Object> removeAlert(Map<String, String> params) throws ServerState.Refused {
        int id = intParam(params, "id_alerta");
        ServerState.Alert alert = state.removeAlert(params.get("id_dispositivo"), id);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id_alerta", alert.id);
        json.put("removed", 1);
        return json;
    }

    /** The user alerts near the point, as the tracker refreshes them: "alerts", nearest first. */
    Map<String, Object> getAlerts(Map<String, String> params) throws ServerState.Refused {
        double lat = latitude(params), lon = longitude(params);
        double radius = params.containsKey("radio") ? doubleParam(params, "radio", 0, 20000) : DEFAULT_ALERTS_RADIUS_KM;
        String device = params.get("id_dispositivo");
        long now = System.currentTimeMillis();
        List<Object> list = new ArrayList<>();
        for (ServerState.Alert alert : state.alertsNear(lat, lon, radius)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id_alerta", alert.id);
            item.put("tipo_alerta", alert.type);
            item.put("latitud", alert.latitude);
            item.put("longitud", alert.longitude);
            item.put("texto", alert.text);
            // Time since it was reported, HH:MM:SS
            long seconds = Math.max(0, (now - alert.reportedMillis) / 1000);
            item.put("tiempo", String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            item.put("ok", alert.okCount());
            item.put("ko", alert.koCount());
            item.put("mine", alert.owner.equals(device) ? 1 : 0);
            list.add(item);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("alerts", list);
        return json;
    }

    Map<String, Object> user(Map<String, String> params) throws ServerState.Refused {
        if (params.containsKey("latitud") || params.containsKey("longitud")) {
            latitude(params);
            longitude(params);
        }
        Map<String, String> data = new LinkedHashMap<>(params);
        for (String name : TRANSPORT_PARAMS)
            data.remove(name);
        String device = data.remove("id_dispositivo");
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id_dispositivo", device);
        json.put("reports", state.updateUser(device, data));
        return json;
    }

    Map<String, Object> confirmRegister(Map<String, String> params) throws ServerState.Refused {
        String email = required(params, "e");
        String loginId = required(params, "i");
        if (email.indexOf('@') <= 0)
            throw new ServerState.Refused(400, "Parameter e is not an e-mail address");
        state.register(email, loginId, params.get("lang"), params.get("id_dispositivo"));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("e", email);
        json.put("i", loginId);
        json.put("pending", 1);
        return json;
    }

    /** The magazine issues on offer: "magazines", each with id, title, summary, image_url and url. */
    Map<String, Object> getMagazines(Map<String, String> params) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("magazines", state.magazines());
        return json;
    }

    Map<String, Object> uploadLocationData(Map<String, String> params) throws ServerState.Refused {
        String data = required(params, "loc_data");
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("stored", state.storeLocationData(params.get("id_dispositivo"), data));
        return json;
    }

    // ----- JSON writing

    static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first)
                    sb.append(',');
                first = false;
                writeJson(sb, String.valueOf(entry.getKey()));
                sb.append(':');
                writeJson(sb, entry.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first)
                    sb.append(',');
                first = false;
                writeJson(sb, item);
            }
            sb.append(']');
        } else {
            String s = value.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20)
                            sb.append(String.format("\\u%04x", (int) c));
                        else
                            sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
