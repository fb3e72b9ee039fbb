package app.radar;

import app.core.util.Logger;
import network.ErrorInfo;

import org.json.JSONObject;

/**
 * Debug answer of ws_user.php (UserDataSender): only logs the reply or the error.
 */
public final class UserCallback implements RadarWebApi.JsonCallback {
    public static final UserCallback INSTANCE = new UserCallback();

    @Override
    public final void onResult(JSONObject response, ErrorInfo errorInfo) {
        Logger.debug("ws_user", errorInfo != null ? "error " + errorInfo : String.valueOf(response));
    }
}
