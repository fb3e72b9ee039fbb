/*
 * Loads a per-country radar database and its unit settings, and keeps the radar lists that
 * alerting reads. getInstance creates one shared instance and, until it is loaded, calls
 * setCountry and then load. setCountry fixes AppUtils.filesPath, which copyAssetFile, loadFile and
 * openRadarStream all build their paths from. loadFile copies bundled assets into that folder,
 * reads Globals from info.json, then decodes the radar file and passes it to readRadarLines. The
 * header line there calls loadUnits, which rebuilds the static radarTypes list before any radar
 * line is matched against it. refreshActiveRadars merges the static radars with the dynamic ones
 * supplied through setDynamicRadars.
 */
package app.alert;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.location.Location;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radarbot.RadarApp;
import com.bridemex.radars_uk_free.R;

import app.common.files.FileHelpers;
import app.core.util.Logger;
import app.radar.AppConfig;
import app.radar.Settings2;
import app.radar.AppUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadarDatabase {
    /**
     * Alert types kept by setSpeedCameras and setDynamicRadars; any other alertType, for example
     * 4, is dropped.
     */
    public static final int[] ALLOWED_TYPES = {0, 1, 2, 3, 5, 6, 7};
    public static final int[] DISTANCE_STEPS = {Integer.MAX_VALUE, 180, 120, 60};
    /**
     * Shared instance, created lazily by getInstance and read by the static methods here.
     */
    public static RadarDatabase instance;
    /**
     * Speeds from the units JSON "distance_warning" array, in file order; rebuilt by each
     * parseRadarDb call.
     */
    public static int[] speedWarnings = null;
    /**
     * Static and shared by every instance; parseRadarDb clears and refills it, and readRadarLines
     * resolves type strings against it.
     */
    public static ArrayList<RadarType> radarTypes = new ArrayList<>();
    public static String versionPrefKey = "DB_VERSION_PREF_KEY";

    public String stdSpeedUnit;
    public String subunitDistance;
    public double unitDistanceFactor;
    public float unitSpeedFactor;
    public double subunitDistanceFactor;
    public String speedUnit;
    public String distanceUnit;
    public String unitCode;
    public String countryCode;
    public String dbDate;
    public boolean loaded;
    public int version;
    public int radarCount;
    public ArrayList<RadarAlert> radars = new ArrayList<>();
    public ArrayList<RadarAlert> activeRadars = new ArrayList<>();
    public ArrayList<RadarAlert> staticRadars = new ArrayList<>();
    public ArrayList<RadarAlert> dynamicRadars = new ArrayList<>();
    public ArrayList<RadarAlert> speedCameras = new ArrayList<>();
    /**
     * Maps a warning speed to its warning distance; parseRadarDb adds entries, and setCountry
     * clears it when the country changes.
     */
    public HashMap<Integer, Integer> warningDistances = new HashMap<>();

    /**
     * Returns the preference stored under versionPrefKey; if none is stored, it falls back to the
     * loaded instance's dbDate, or to "" when there is no instance.
     */
    public static String getDbVersion() {
        String result = "";
        RadarDatabase db = instance;
        if (db != null) {
            result = db.dbDate;
        }
        return PreferenceManager.getDefaultSharedPreferences(RadarApp.getAppContext()).getString(versionPrefKey, result);
    }

    /**
     * Copies db/<country>/<name> from the APK assets to filesPath + name, in 4096-byte chunks
     * until read returns 0 or less. Without override, an existing file is kept. I/O errors are
     * swallowed. It does nothing while no country is set, and it relies on setCountry having set
     * filesPath.
     */
    public static void copyAssetFile(String name, boolean override) {
        String countryCode = AppUtils.currentCountry;
        if (countryCode == null) {
            return;
        }
        File ofile = new File(AppUtils.filesPath + name);
        if (override || !ofile.exists()) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                AssetManager assetMgr = RadarApp.getAppContext().getAssets();
                is = assetMgr.open(String.format("db/%s/%s", AppUtils.currentCountry, name));
                if (is != null) {
                    Logger.debug("DB", "Copy file from assets: " + name);
                    ofile.getParentFile().mkdirs(); // The first RadarDatabase wipes files/db, folders included
                    fos = new FileOutputStream(ofile);
                    byte[] buf = new byte[4096];
                    while (true) {
                        int len = is.read(buf);
                        if (len > 0) {
                            fos.write(buf, 0, len);
                        } else {
                            return;
                        }
                    }
                } else {
                    return;
                }
            } catch (IOException e) {
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException closeError) {
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException closeError) {
                }
            }
        }
    }

    /**
     * The format version is stored in the "radar_db" preferences. When it differs from 2, the
     * whole files/db tree is wiped once and 2 is written, so later instances skip the wipe. The
     * "si" units are loaded as defaults until a database header names its own.
     */
    public RadarDatabase() {
        SharedPreferences p = RadarApp.getAppContext().getSharedPreferences("radar_db", 0);
        if (p.getInt("DatabaseFormatVersionKey", 0) != 2) {
            File oldDir = new File(RadarApp.getAppContext().getFilesDir(), "db");
            Logger.debug("DB", "New format version. Deleting old databases -> " + oldDir);
            FileHelpers.deleteFiles(oldDir, false);
            p.edit().putInt("DatabaseFormatVersionKey", 2).apply();
        }
        loadUnits("si");
    }

    /**
     * Reads only the first line, from the copied file if it exists or else from the bundled asset,
     * and returns its second ';' column as the version. Any parse or read failure returns 0.
     */
    public static int readFileVersion() {
        int version = 0;
        BufferedReader buf = null;
        try {
            try {
                String fileName = currentDbFileName();
                File file = new File(AppUtils.filesPath + fileName);
                if (file.exists()) {
                    buf = new BufferedReader(new FileReader(file));
                } else {
                    InputStream is = RadarApp.getAppContext().getAssets().open(String.format("db/%s/%s", AppUtils.currentCountry, fileName));
                    buf = new BufferedReader(new InputStreamReader(is));
                }
                // The header line is stored with every character shifted by 16
                StringBuilder sb = new StringBuilder();
                while (true) {
                    int r = buf.read();
                    int c = r - 16;
                    if (r < 0 || c == 13 || c == 10) {
                        break;
                    }
                    sb.append((char) c);
                }
                // For example, a decoded header "GB;7;..." gives version 7.
                String[] colums = sb.toString().split(";");
                version = Integer.valueOf(colums[1]).intValue();
                if (buf != null) {
                    try {
                        buf.close();
                    } catch (Exception closeError) {
                    }
                }
            } catch (Exception e) {
                if (buf != null) {
                    try {
                        buf.close();
                    } catch (Exception closeError) {
                    }
                }
            }
            return version;
        } catch (Throwable error) {
            if (buf != null) {
                try {
                    buf.close();
                } catch (Exception closeError) {
                }
            }
            throw error;
        }
    }

    /**
     * Checks only the copied file under filesPath, not the bundled asset.
     */
    public static boolean databaseExists() {
        return AppUtils.currentCountry != null && new File(AppUtils.filesPath + dbFileName(AppUtils.currentCountry)).exists();
    }

    public static String currentDbFileName() {
        return dbFileName(AppUtils.currentCountry);
    }

    public static String dbFileName(String country) {
        // For example, country "uk" gives "radars_uk.db".
        return String.format("radars_%s.%s", country, "db");
    }

    public static String currentDateString() {
        Date Hoy = new Date();
        // The pattern comes from the date_format string resource; the Locale.ENGLISH formatting
        // keeps month names the same whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(RadarApp.getAppContext().getString(R.string.date_format), Locale.ENGLISH);
        return sdf.format(Hoy);
    }

    /**
     * loaded stays false while no country is set, so every call retries setCountry and load until
     * a country is available.
     */
    public static RadarDatabase getInstance() {
        if (instance == null) {
            instance = new RadarDatabase();
        }
        if (!instance.loaded) {
            setCountry(Settings2.getCountry());
            load();
        }
        return instance;
    }

    /**
     * GPS is paused during the reload so that no position update reads half-filled lists. It is
     * resumed even when no country is set. When the first loadFile fails, the three assets are
     * recopied with override and the load is tried once more. loaded is set true and the broadcast
     * is sent whatever that second attempt returns.
     */
    public static void load() {
        final RadarDatabase db = instance;
        if (db != null) {
            if (GPSTracker.instance != null) {
                GPSTracker.instance.pauseGps(true);
            }

            db.loaded = false;
            if (AppUtils.currentCountry != null) {
                if (!db.loadFile()) {
                    copyAssetFile("info.json", true);
                    copyAssetFile(currentDbFileName(), true);
                    copyAssetFile("road_cameras_v2.db", true);
                    db.loadFile();
                }
                db.refreshActiveRadars();
                db.loaded = true;
                Logger.debug("EVENT", "DatabaseLoadedMessage");
                FileHelpers.logInfo("DB", "Database loaded (" + db.countryCode + ")");
                LocalBroadcastManager.getInstance(RadarApp.getAppContext()).sendBroadcast(new Intent("DatabaseLoadedMessage"));
            }
            if (GPSTracker.instance != null) {
                GPSTracker.instance.resumeGps();
            }
        }
    }

    /**
     * A null country is ignored. A real change from one country to another clears the renderer
     * cache and warningDistances and broadcasts "CountryChangedMessage". The first assignment,
     * when no country was set before, sends no broadcast.
     */
    public static void setCountry(String country) {
        if (country == null) {
            return;
        }
        if (AppUtils.currentCountry != null && !AppUtils.currentCountry.equals(country)) {
            if (instance != null) {
                AlertRenderer.cache.clear();
                instance.warningDistances.clear();
            }
            Logger.debug("EVENT", "CountryChangedMessage");
            LocalBroadcastManager.getInstance(RadarApp.getAppContext()).sendBroadcast(new Intent("CountryChangedMessage"));
        }
        AppUtils.currentCountry = country;
        // The trailing slash matters because callers append file names directly, for example
        // <filesDir>/db/uk/ + radars_uk.db.
        AppUtils.filesPath = String.format("%s/db/%s/", RadarApp.getAppContext().getFilesDir().toString(), AppUtils.currentCountry);
        Logger.debug("DB", "country = " + AppUtils.currentCountry);
        Logger.debug("DB", "BDpathSD = " + AppUtils.filesPath);
        AppConfig.setCustomKey("db.country", country);
    }

    /**
     * Below one display unit, the subunit is used with a rounded integer. Example with
     * unitDistanceFactor 0.001 and subunitDistanceFactor 1: 850 gives 0.85, so the result is "850"
     * plus the subunit; 2300 gives "2.3" plus distanceUnit.
     */
    public String formatDistance(double value) {
        double val = this.unitDistanceFactor * value;
        if (val < 1.0d) {
            return AppConfig.DataStore.format("%d %s", Integer.valueOf((int) Math.round(this.subunitDistanceFactor * value)), this.subunitDistance);
        }
        return AppConfig.DataStore.format("%.1f %s", Double.valueOf(val), this.distanceUnit);
    }

    public String formatSpeed(float value) {
        String units = this.speedUnit;
        return AppConfig.DataStore.format("%.1f %s", convertSpeed(value), units);
    }

    /**
     * Zero and negative speeds return 0 instead of a scaled value.
     */
    public float convertSpeed(float value) {
        if (value > 0.0f) {
            return this.unitSpeedFactor * value;
        }
        return 0.0f;
    }

    /**
     * With testcase false, the whole file is read into memory and every byte is shifted back, so
     * the caller gets plain text lines.
     */
    public final InputStream openRadarStream(boolean testcase) throws IOException {
        InputStream fp;
        if (testcase) {
            // Builds a synthetic database with one radar of each type near the start position
            float[] results = new float[2];
            // results[0] is the distance in metres between the start point and a point one degree
            // further in both latitude and longitude.
            Location.distanceBetween(AppUtils.startLat, AppUtils.startLong, AppUtils.startLat + 1.0d, AppUtils.startLong + 1.0d, results);
            // dd is the degree step that would cover about 2000 m along that diagonal. For
            // example, a 140000 m diagonal gives dd ≈ 0.0143. Only latitude is advanced, so the
            // test radars form a column running north.
            double dd = 2000.0f / results[0];
            StringBuilder testRadars = new StringBuilder();
            Object[] warnings = this.warningDistances.keySet().toArray();
            Arrays.sort(warnings);
            double lat = AppUtils.startLat + dd;
            double lng = AppUtils.startLong;
            int contor = 0;
            for (RadarType rtype : radarTypes) {
                if (rtype.hasLimit) {
                    // A type with a limit gets one test radar per warning speed, in ascending
                    // order; a type without a limit gets a single radar with 0.
                    for (Object warn : warnings) {
                        Object warn1 = warn;
                        contor++;
                        testRadars.append(String.format(Locale.ENGLISH, "\n%.6f;%.6f;%s;%d;" + "Address test" + " %d" ,lat, lng, rtype.type, warn1, contor));
                        lat += dd;
                    }
                } else {
                    contor++;
                    testRadars.append(String.format(Locale.ENGLISH, "\n%.6f;%.6f;%s;%d;" + "Address test" + " %d", lat, lng, rtype.type, 0, contor));
                    lat += dd;
                }
            }
            // %S writes the country in upper case; the header reports contor as the number of test
            // radars.
            String text = String.format(Locale.ENGLISH, "%S;1;%s;%d", AppUtils.currentCountry, new SimpleDateFormat("dd/MM/yyyy").format(new Date()), Integer.valueOf(contor));
            testRadars.insert(0, text);
            String radarText = testRadars.toString();
            byte[] bytes = radarText.getBytes("UTF-8");
            fp = new ByteArrayInputStream(bytes);
        } else {
            String filePath = AppUtils.filesPath + currentDbFileName();
            RandomAccessFile file = new RandomAccessFile(filePath, "r");
            int len = (int) file.length();
            byte[] buffer = new byte[len];
            file.read(buffer);
            file.close();
            // The stored bytes are shifted by 16
            for (int c = 0; c < len; c++) {
                buffer[c] = (byte) (buffer[c] - 16);
            }
            fp = new ByteArrayInputStream(buffer);
        }
        return fp;
    }

    /**
     * Looks a string resource up by name at runtime; returns null when no resource of that name
     * exists.
     */
    public final String getStringByName(String name) {
        Context ctx = RadarApp.getAppContext();
        int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        String text = null;
        if (id != 0) {
            text = ctx.getString(id);
        }
        return text;
    }

    /**
     * Linear search of the shared radarTypes list; returns null for an unknown id.
     */
    public RadarType getRadarType(int type) {
        for (RadarType rtype : radarTypes) {
            if (type == rtype.id) {
                return rtype;
            }
        }
        Logger.debug("DB", ">>> ERROR: Radar tipo " + type + " no encontrado");
        return null;
    }

    public String getVersionText() {
        Context ctx = RadarApp.getAppContext();
        String updateDate = getDbVersion();
        String lastUpdate = ctx.getString(R.string.last_update);
        // db_version_fmt receives the last_update label and the stored version date, in that
        // order.
        String ver = ctx.getString(R.string.db_version_fmt, lastUpdate, updateDate);
        return ver;
    }

    /**
     * Only radars with category 11 can match. The match is by id against the speedCameras list,
     * not by object identity.
     */
    public boolean hasSpeedCamera(RadarAlert speedRadar) {
        if (speedRadar == null || speedRadar.category != 11) {
            return false;
        }
        Iterator<RadarAlert> it = speedCameras.iterator();
        while (it.hasNext()) {
            RadarAlert rd = it.next();
            if (rd.id == speedRadar.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies three arrays from "AppSettings" into Settings2 statics, replacing them whole. A
     * missing key throws a JSONException, which loadUnits catches.
     */
    public final void parseAppSettings(JSONObject json) throws JSONException {
        JSONObject settings = json.getJSONObject("AppSettings");
        JSONArray json_arr1 = settings.getJSONArray("Distancias_Aviso_Inicial");
        Settings2.ALERT_DISTANCES = new int[json_arr1.length()];
        for (int p = 0; p < json_arr1.length(); p++) {
           Settings2.ALERT_DISTANCES[p] = json_arr1.getInt(p);
        }
        JSONArray json_arr2 = settings.getJSONArray("Distancias_Aviso_Final");
        Settings2.PERMANENT_ALERT_DISTANCES = new int[json_arr2.length()];
        for (int p2 = 0; p2 < json_arr2.length(); p2++) {
           Settings2.PERMANENT_ALERT_DISTANCES[p2] = json_arr2.getInt(p2);
        }
        JSONArray json_arr = settings.getJSONArray("user_speed_limit");
        Settings2.USER_SPEED_LIMITS = new int[json_arr.length()];
        for (int p3 = 0; p3 < json_arr.length(); p3++) {
           Settings2.USER_SPEED_LIMITS[p3] = json_arr.getInt(p3);
        }

    }

    /**
     * Copies the assets only when they are missing, then resets state before parsing. Returns
     * false when reading or parsing the radar stream throws; the radar lists are then left as far
     * as parsing got.
     */
    public final boolean loadFile() {
        copyAssetFile("info.json", false);
        copyAssetFile(currentDbFileName(), false);
        copyAssetFile("road_cameras_v2.db", false);
        this.countryCode = AppUtils.currentCountry;
        this.version = 0;
        this.dbDate = currentDateString();
        this.radarCount = 0;
        // dynamicRadars and speedCameras are not cleared here, so refreshActiveRadars can add the
        // dynamic entries back after a reload.
        this.radars.clear();
        this.activeRadars.clear();
        this.staticRadars.clear();
        AppUtils.startLong = 0.0d;
        AppUtils.startLat = 0.0d;
        AppUtils.hasCameras = false;
        AppUtils.gasStationsUrl = null;
        try {
            // Globals are read from the bundled asset, not from the copied info.json. On a read or
            // JSON failure, the start point stays 0, hasCameras false and gasStationsUrl null.
            String asset = String.format("db/%s/info.json", AppUtils.currentCountry);
            String data = FileHelpers.readAssetText(RadarApp.getAppContext(), asset);
            JSONObject json = new JSONObject(data);
            JSONObject gbl = json.getJSONObject("Globals");
            AppUtils.startLat = gbl.optDouble("start_lat", 0.0d);
            AppUtils.startLong = gbl.optDouble("start_long", 0.0d);
            AppUtils.hasCameras = gbl.optBoolean("has_cameras");
            AppUtils.gasStationsUrl = gbl.optString("gas_stations_url", null);
        } catch (IOException | JSONException e) {
        }
        Logger.debug("DB", "load database");
        long ctime = System.currentTimeMillis();
        InputStream fp = null;
        try {
            try {
                fp = openRadarStream(false);
                readRadarLines(fp);
                if (fp != null) {
                    try {
                        fp.close();
                    } catch (Exception closeError) {
                    }
                }
                Logger.debug("DB", "FICHERO DE RADARES PROCESADO EN  " + (((float) (System.currentTimeMillis() - ctime)) / 1000.0f));
                return true;
            } catch (Exception e) {
                Logger.debug("DB", "*** FICHERO CORRUPTO");
                if (fp != null) {
                    try {
                        fp.close();
                    } catch (Exception closeError) {
                    }
                }
                return false;
            }
        } catch (Throwable error) {
            if (fp != null) {
                try {
                    fp.close();
                } catch (Exception closeError) {
                }
            }
            throw error;
        }
    }

    /**
     * Unit labels are resolved as string resources named by prefix plus unitCode, and may be null.
     * Numeric factors default to 0 when absent.
     */
    public final void parseRadarDb(JSONObject json) throws JSONException {
        JSONObject db = json.getJSONObject("RadarDB");
        JSONObject units = db.getJSONObject("units");

        // Load or read units settings
        this.stdSpeedUnit = getStringByName("std_unit_speed_" + this.unitCode);
        this.distanceUnit = getStringByName("unit_distance_" + this.unitCode);
        this.subunitDistance = getStringByName("subunit_distance_" + this.unitCode);
        this.speedUnit = getStringByName("unit_speed_" + this.unitCode);
        this.unitDistanceFactor = units.optDouble("unit_distance_factor", 0.0d);
        this.subunitDistanceFactor = units.optDouble("subunit_distance_factor", 0.0d);
        this.unitSpeedFactor = (float) units.optDouble("unit_speed_factor", 0.0d);

        JSONArray json_arr = db.getJSONArray("distance_warning");

        speedWarnings = new int[json_arr.length()];

        for (int p = 0; p < json_arr.length(); p++) {
            JSONObject kv = json_arr.getJSONObject(p);
            int speed = kv.optInt("speed");
            int dist = kv.optInt("distance");
            // put overwrites duplicate speeds, and the map is not cleared here, so entries from
            // earlier unit files remain.
            this.warningDistances.put(speed, dist);
            speedWarnings[p] = speed;
        }

        JSONArray json_arr1 = db.getJSONArray("radars");

        // Rebuilding radarTypes drops the distances that readRadarLines collected for the previous
        // types.
        radarTypes.clear();
        for (int p1 = 0; p1 < json_arr1.length(); p1++) {
            JSONObject object_p = json_arr1.getJSONObject(p1);
            RadarType rt = new RadarType();
            rt.id = object_p.optInt("id");
            rt.type = object_p.optString("type", null);
            // A type without has_limit is treated as having a speed limit.
            rt.hasLimit = object_p.optBoolean("has_limit", true);
            rt.distanceWarning = object_p.optInt("distance_warning");
            if (object_p.has("image_info")) {
                JSONObject info = object_p.getJSONObject("image_info");
                rt.imageInfo = new RadarType.ImageInfo();
                rt.imageInfo.name = info.optString("name", null);
                rt.imageInfo.layout = info.optString("layout", null);
                rt.imageInfo.customLayout = info.optString("custom_layout", null);
                rt.imageInfo.background = info.optString("background", null);
                rt.imageInfo.foreground = info.optString("foreground", null);
                rt.imageInfo.icon = info.optString("icon", null);
                rt.imageInfo.noSpeedText = info.optString("no_speed_text", null);
            }
            radarTypes.add(rt);
        }
    }

    /**
     * Reads units/units_<code>.json from assets. Any failure is printed and swallowed, so the
     * earlier unit values and types stay in effect. Because parseRadarDb runs first, an error
     * there also skips parseAppSettings.
     */
    public final void loadUnits(String country) {
        try {
            this.unitCode = country.toLowerCase(Locale.ROOT);
        String asset = String.format("units/units_%s.json", this.unitCode);
        String data = FileHelpers.readAssetText(RadarApp.getAppContext(), asset);

            JSONObject json = new JSONObject(data);
            parseRadarDb(json);
            parseAppSettings(json);

        } catch (Exception e) {
            e.printStackTrace();
            }
    }

    /**
     * The header line must come first, because it calls loadUnits, which builds the radarTypes
     * that the following lines are matched against. Returns the number of radars actually added,
     * which can differ from the header's count.
     */
    public final int readRadarLines(InputStream fp) throws IOException {
        this.radarCount = 0;
        BufferedReader reader = new BufferedReader(new InputStreamReader(fp));
        String line = reader.readLine();
        boolean firstLine = true;
        while (line != null) {
            String[] colums = line.split(";");
            if (!firstLine) {
                int id = Integer.parseInt(colums[0]);
                double lat = Double.parseDouble(colums[1]);
                double lon = Double.parseDouble(colums[2]);
                String rtype = colums[3];
                Iterator<RadarType> it = radarTypes.iterator();
                int typeId = -1;
                while (true) {
                    if (!it.hasNext()) {
                        Logger.debug("DB", ">>> ERROR: Radar tipo " + rtype + " no encontrado");
                        break;
                    }
                    RadarType rt = it.next();
                    if (rtype.equals(rt.type)) {
                        typeId = rt.id;
                        break;
                    }
                }
                // Data columns are id, lat, lon, type string, distance, pois, speed limit, zone,
                // priority and direction.
                int distance = Integer.parseInt(colums[4]);
                String pois = colums[5];
                // An empty speed limit column gives 4, or 0 when the type resolves to id 1.
                int speedlimit = 4;
                if (!colums[6].equals("")) {
                    speedlimit = Integer.parseInt(colums[6]);
                } else if (typeId == 1) {
                    speedlimit = 0;
                }
                int zone = Integer.parseInt(colums[7]);
                int priority = Integer.parseInt(colums[8]);
                int direction = Integer.parseInt(colums[9]);
                // Lines with an unknown type are skipped, but they can still set the start point
                // below.
                if (typeId != -1) {
                    RadarAlert r = new RadarAlert(id, lat, lon, typeId, distance, pois, speedlimit, zone, priority, direction);
                    this.radars.add(r);
                    this.staticRadars.add(r);
                    RadarType rtInfo = getRadarType(typeId);
                    // Each type keeps a sorted list of distinct distances; for example, reading
                    // 300 and then 150 gives [150, 300].
                    if (!rtInfo.distances.contains(Integer.valueOf(distance))) {
                        rtInfo.distances.add(Integer.valueOf(distance));
                        Collections.sort(rtInfo.distances);
                    }
                }
                // The first radar seen supplies the start point when info.json left either
                // coordinate at 0.
                if (AppUtils.startLat == 0.0d || AppUtils.startLong == 0.0d) {
                    AppUtils.startLat = lat;
                    AppUtils.startLong = lon;
                }
            } else {
                // Header line: country;version;date;count;units
                this.countryCode = colums[0];
                this.version = Integer.parseInt(colums[1]);
                this.dbDate = currentDateString();
                this.radarCount = Integer.parseInt(colums[3]);
                loadUnits(colums[4]);
                Logger.debug("DB", "Version: " + this.version);
                Logger.debug("DB", "Date: " + this.dbDate);
                Logger.debug("DB", "Num Radars: " + this.radarCount);
                firstLine = false;
            }
            line = reader.readLine();
        }
        return this.radars.size();
    }

    /**
     * Replaces the list with the cameras whose alertType is in ALLOWED_TYPES. Unlike
     * setDynamicRadars, it does not refresh activeRadars.
     */
    public void setSpeedCameras(ArrayList<RadarAlert> cameras) {
        this.speedCameras.clear();
        if (cameras != null) {
            Iterator<RadarAlert> it = cameras.iterator();
            while (it.hasNext()) {
                RadarAlert r = it.next();
                int i = 0;
                while (true) {
                    int[] types = ALLOWED_TYPES;
                    if (i >= types.length) {
                        break;
                    } else if (r.alertType == types[i]) {
                        this.speedCameras.add(r);
                        break;
                    } else {
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Keeps only entries whose alertType is in ALLOWED_TYPES, then rebuilds activeRadars. A null
     * list simply empties the dynamic radars.
     */
    public void setDynamicRadars(ArrayList<RadarAlert> newRadars) {
        this.dynamicRadars.clear();
        if (newRadars != null) {
            Iterator<RadarAlert> it = newRadars.iterator();
            while (it.hasNext()) {
                RadarAlert r = it.next();
                int i = 0;
                while (true) {
                    int[] types = ALLOWED_TYPES;
                    if (i >= types.length) {
                        break;
                    } else if (r.alertType == types[i]) {
                        this.dynamicRadars.add(r);
                        break;
                    } else {
                        i++;
                    }
                }
            }
        }
        refreshActiveRadars();
    }

    /**
     * activeRadars holds the static radars first, followed by the dynamic ones only while
     * radarEnabled[11] is set.
     */
    public final void refreshActiveRadars() {
        this.activeRadars.clear();
        this.activeRadars.addAll(this.staticRadars);
        Settings2 settings = Settings2.getInstance();
        if (settings.radarEnabled[11]) {
            this.activeRadars.addAll(this.dynamicRadars);
        }
    }
}
