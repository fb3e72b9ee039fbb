// Stands in for the app's web-service back end: the reported alerts, the votes on alerts and
// radars, the radar reports (problems and new radars), the users, the pending e-mail
// registrations, the uploaded location data and the radar databases offered for download, all
// kept in memory by the server stand-in (RadarWebServer).
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ServerState {

    /** An alert reported with ws_notify_alert.php. */
    public static final class Alert {
        public final int id;
        public final int type;
        public final double latitude;
        public final double longitude;
        public final String text;
        public final String owner;
        public final String country;
        public final long reportedMillis;
        public final Map<String, String> fix = new LinkedHashMap<>();
        /** One vote per device: true confirms the alert, false says it is gone. */
        public final Map<String, Boolean> votes = new LinkedHashMap<>();

        Alert(int id, int type, double latitude, double longitude, String text, String owner, String country, long reportedMillis) {
            this.id = id;
            this.type = type;
            this.latitude = latitude;
            this.longitude = longitude;
            this.text = text;
            this.owner = owner;
            this.country = country;
            this.reportedMillis = reportedMillis;
        }

        public int okCount() {
            return count(votes, true);
        }

        public int koCount() {
            return count(votes, false);
        }
    }

    /** The votes cast with ws_confirm_radar.php on one radar at one place. */
    public static final class RadarVotes {
        public final int radarId;
        public final boolean mobile;
        public final Map<String, Boolean> votes = new LinkedHashMap<>();

        RadarVotes(int radarId, boolean mobile) {
            this.radarId = radarId;
            this.mobile = mobile;
        }

        public int okCount() {
            return count(votes, true);
        }

        public int koCount() {
            return count(votes, false);
        }

        /** Level 1 (no votes, or all say it is gone) to 4 (all confirm), as the app's four-segment bar shows it. */
        public int reliability() {
            int ok = okCount();
            int total = ok + koCount();
            if (total == 0)
                return 1;
            return 1 + Math.round(3f * ok / total);
        }
    }

    /** A report sent with ws_notify_radar.php: a problem with a radar or a new radar. */
    public static final class RadarReport {
        public final int id;
        public final String owner;
        public final String country;
        public final boolean newRadar;
        /** 1-5 as the app's problem list orders them; 0 for a new radar. */
        public final int problem;
        /** The radar's key and the place it was reported at. */
        public final int radarId;
        public final double latitude;
        public final double longitude;
        /** The type, speed and point the radar should have. */
        public final int type;
        public final int speed;
        public final double radarLatitude;
        public final double radarLongitude;
        public final String address;
        public final String text;

        RadarReport(int id, String owner, String country, boolean newRadar, int problem, int radarId, double latitude,
                    double longitude, int type, int speed, double radarLatitude, double radarLongitude, String address, String text) {
            this.id = id;
            this.owner = owner;
            this.country = country;
            this.newRadar = newRadar;
            this.problem = problem;
            this.radarId = radarId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.type = type;
            this.speed = speed;
            this.radarLatitude = radarLatitude;
            this.radarLongitude = radarLongitude;
            this.address = address;
            this.text = text;
        }
    }

    /** A database file offered for download to one country's users. */
    public static final class Database {
        public final String country;
        public final int version;
        public final String fileName;
        public final byte[] content;

        Database(String country, int version, String fileName, byte[] content) {
            this.country = country;
            this.version = version;
            this.fileName = fileName;
            this.content = content;
        }
    }

    /** Thrown by a request the state refuses; the server answers it with the code and message. */
    public static final class Refused extends Exception {
        public final int status;

        public Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Map<Integer, Alert> alerts = new LinkedHashMap<>();
    private final Map<String, RadarVotes> radarVotes = new HashMap<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, Integer> userReports = new HashMap<>();
    private final Map<String, String[]> registrations = new LinkedHashMap<>();
    private final Map<String, List<String>> locationData = new LinkedHashMap<>();
    private final Map<String, Database> databases = new HashMap<>();
    private final Map<String, Map<String, String>> magazines = new LinkedHashMap<>();
    private final List<RadarReport> radarReports = new ArrayList<>();
    private int nextAlertId = 1;

    static int count(Map<String, Boolean> votes, boolean value) {
        int n = 0;
        for (Boolean vote : votes.values()) {
            if (vote == value)
                n++;
        }
        return n;
    }

    // ----- Alerts

    public synchronized Alert reportAlert(String device, String country, int type, double lat, double lon, String text, Map<String, String> fix) {
        Alert alert = new Alert(nextAlertId++, type, lat, lon, text, device, country, System.currentTimeMillis());
        alert.fix.putAll(fix);
        alerts.put(alert.id, alert);
        return alert;
    }

    /** The alerts within radiusKm of the point, nearest first. */
    public synchronized List<Alert> alertsNear(double lat, double lon, double radiusKm) {
        List<Alert> found = new ArrayList<>();
        for (Alert alert : alerts.values()) {
            if (distanceKm(lat, lon, alert.latitude, alert.longitude) <= radiusKm)
                found.add(alert);
        }
        found.sort((a, b) -> Double.compare(distanceKm(lat, lon, a.latitude, a.longitude),
                distanceKm(lat, lon, b.latitude, b.longitude)));
        return found;
    }

    public synchronized Alert voteAlert(String device, int alertId, boolean stillThere) throws Refused {
        Alert alert = alerts.get(alertId);
        if (alert == null)
            throw new Refused(404, "Unknown alert " + alertId);
        alert.votes.put(device, stillThere);
        return alert;
    }

    public synchronized Alert removeAlert(String device, int alertId) throws Refused {
        Alert alert = alerts.get(alertId);
        if (alert == null)
            throw new Refused(404, "Unknown alert " + alertId);
        if (!alert.owner.equals(device))
            throw new Refused(403, "Only the device that reported alert " + alertId + " can remove it");
        alerts.remove(alertId);
        return alert;
    }

    public synchronized Alert alert(int alertId) {
        return alerts.get(alertId);
    }

    // ----- Radars

    static String radarKey(int radarId, double lat, double lon) {
        return String.format(Locale.ENGLISH, "%d@%.5f,%.5f", radarId, lat, lon);
    }

    public synchronized RadarVotes voteRadar(String device, int radarId, boolean mobile, double lat, double lon, boolean correct) {
        String key = radarKey(radarId, lat, lon);
        RadarVotes votes = radarVotes.get(key);
        if (votes == null) {
            votes = new RadarVotes(radarId, mobile);
            radarVotes.put(key, votes);
        }
        votes.votes.put(device, correct);
        return votes;
    }

    /** The votes on the radar; a radar nobody voted on has none. */
    public synchronized RadarVotes radarVotes(int radarId, double lat, double lon) {
        RadarVotes votes = radarVotes.get(radarKey(radarId, lat, lon));
        return votes != null ? votes : new RadarVotes(radarId, false);
    }

    public synchronized RadarReport reportRadar(String device, String country, boolean newRadar, int problem, int radarId,
                                                double lat, double lon, int type, int speed, double radarLat, double radarLon,
                                                String address, String text) {
        RadarReport report = new RadarReport(radarReports.size() + 1, device, country, newRadar, problem, radarId, lat, lon,
                type, speed, radarLat, radarLon, address, text);
        radarReports.add(report);
        return report;
    }

    /** The radar reports received, oldest first. */
    public synchronized List<RadarReport> radarReports() {
        return new ArrayList<>(radarReports);
    }

    // ----- Users, registrations, location data

    /** Stores what the device sent about its user; returns how many times it has reported. */
    public synchronized int updateUser(String device, Map<String, String> data) {
        Map<String, String> user = users.get(device);
        if (user == null) {
            user = new LinkedHashMap<>();
            users.put(device, user);
        }
        user.putAll(data);
        Integer n = userReports.get(device);
        int reports = n == null ? 1 : n + 1;
        userReports.put(device, reports);
        return reports;
    }

    public synchronized Map<String, String> user(String device) {
        Map<String, String> user = users.get(device);
        return user == null ? null : new LinkedHashMap<>(user);
    }

    /** Records a registration waiting for its e-mail link: {login id, language, device}. */
    public synchronized void register(String email, String loginId, String language, String device) {
        registrations.put(email, new String[]{loginId, language, device});
    }

    public synchronized String[] registration(String email) {
        return registrations.get(email);
    }

    /** Stores one upload of location data; returns how many the device has sent. */
    public synchronized int storeLocationData(String device, String data) {
        List<String> list = locationData.get(device);
        if (list == null) {
            list = new ArrayList<>();
            locationData.put(device, list);
        }
        list.add(data);
        return list.size();
    }

    public synchronized List<String> locationData(String device) {
        List<String> list = locationData.get(device);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    // ----- Databases

    /** Offers a database file to the country's users; a later version replaces an earlier one. */
    public synchronized void publishDatabase(String country, int version, String fileName, byte[] content) {
        databases.put(country.toLowerCase(Locale.ENGLISH), new Database(country.toLowerCase(Locale.ENGLISH), version, fileName, content));
    }

    public synchronized Database database(String country) {
        return country == null ? null : databases.get(country.toLowerCase(Locale.ENGLISH));
    }

    // ----- Magazines

    /** Offers a magazine issue (listed by ws_get_magazines.php); the same id replaces it. */
    public synchronized void publishMagazine(String id, String title, String summary, String imageUrl, String url) {
        Map<String, String> magazine = new LinkedHashMap<>();
        magazine.put("id", id);
        magazine.put("title", title);
        magazine.put("summary", summary);
        magazine.put("image_url", imageUrl);
        magazine.put("url", url);
        magazines.put(id, magazine);
    }

    public synchronized List<Map<String, String>> magazines() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> magazine : magazines.values())
            list.add(new LinkedHashMap<>(magazine));
        return list;
    }

    // ----- Geometry

    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
