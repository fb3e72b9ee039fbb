package app.radar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.android.volley.Request;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.alert.RadarDatabase;
import app.core.util.Logger;
import network.ErrorInfo;

/**
 * Brings the current country's radar database up to date: asks the web service whether it has a
 * newer version than the file on the device, downloads it into AppUtils.filesPath and loads it.
 * The handler then gets what 0 (up to date), 1 (the service refused the download) or 2 (error,
 * arg1 the error's code).
 */
public class DatabaseDownloader implements RadarWebApi.JsonCallback, DownloadResponseHandler {
    public final Context context;
    public final Handler handler;
    /** The version of the file on the device (downloaded or bundled), 0 when there is none. */
    public int fileVersion;

    public DatabaseDownloader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void start() {
        fileVersion = RadarDatabase.readFileVersion();
        Logger.debug("DB", "Checking database version " + fileVersion);
        RadarWebApi.checkUpdateDatabase(fileVersion, this);
    }

    /** The web service's answer on the version: "update" 1 with the file's "url" when a newer one exists. */
    @Override
    public void onResult(JSONObject response, ErrorInfo errorInfo) {
        if (response == null || errorInfo != null) {
            finish(2, errorInfo != null ? errorInfo.code : -1);
        } else if (response.optInt("update") == 1 && response.optString("url", null) != null) {
            Logger.debug("DB", "Downloading database version " + response.optInt("version"));
            RadarWebApi.sendRequest(Request.Method.GET, response.optString("url"), null, this);
        } else if (fileVersion == 0) {
            // Nothing newer, and neither a downloaded nor a bundled file: the country has no database
            finish(2, -1);
        } else {
            markChecked();
            finish(0, 0);
        }
    }

    /** The downloaded file, or null with the error (null without error when the service refused). */
    @Override
    public void onResponse(byte[] data, ErrorInfo errorInfo) {
        if (errorInfo != null) {
            finish(2, errorInfo.code);
            return;
        }
        if (data == null) {
            finish(1, 0);
            return;
        }
        File dir = new File(AppUtils.filesPath);
        dir.mkdirs();
        File target = new File(dir, RadarDatabase.currentDbFileName());
        File tmp = new File(dir, target.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (IOException e) {
            tmp.delete();
            finish(2, -1);
            return;
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            finish(2, -1);
            return;
        }
        markChecked();
        RadarDatabase.load();
        finish(0, 0);
    }

    /** Remembers the day of the last check, as the database's version date. */
    public final void markChecked() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(RadarDatabase.versionPrefKey, RadarDatabase.currentDateString()).apply();
    }

    public final void finish(int what, int error) {
        Logger.debug("DB", "Database download result: " + what + " (" + error + ")");
        Message.obtain(handler, what, error, 0).sendToTarget();
    }
}
