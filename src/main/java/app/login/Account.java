package app.login;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridemex.radarbot.RadarApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The logged-in user's account: a JSON object (account_type, email...) kept in the app's files.
 * No file means no user is logged in.
 */
public class Account {
    public final JSONObject data;

    public Account() {
        this(new JSONObject());
    }

    public Account(JSONObject data) {
        this.data = data;
    }

    public static File getFile(Context context) {
        return new File(context.getFilesDir(), "account.json");
    }

    /** The account stored by the last login, or null when no user is logged in. */
    public static Account getCurrent() {
        File file = getFile(RadarApp.getAppContext());
        if (!file.exists()) {
            return null;
        }
        try {
            return new Account(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public void put(String key, String value) {
        try {
            data.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    /** Removes the stored account and tells the screens, as a login does. */
    public void logout() {
        Context context = RadarApp.getAppContext();
        getFile(context).delete();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.bridemex.radarbot.user.Account.ACCOUNT_UPDATED"));
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
