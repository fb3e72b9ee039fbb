package app.alert.notify;

import android.content.Context;
import android.widget.Toast;

import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radars_uk_free.R;

import app.radar.RadarWebApi;
import network.ErrorInfo;
import ui.ToastHelper;

import org.json.JSONObject;

/**
 * Answer to ws_notify_alert.php. The screen has closed by then, so the application context shows
 * the outcome; a stored alert also makes the tracker refresh its alerts so the new one is listed.
 */
public final class NotifyAlertCallback implements RadarWebApi.JsonCallback {
    public final Context context;
    public final int alertType;

    public NotifyAlertCallback(Context context, int alertType) {
        this.context = context.getApplicationContext();
        this.alertType = alertType;
    }

    @Override
    public final void onResult(JSONObject response, ErrorInfo error) {
        if (error == null) {
            String name = context.getResources().getStringArray(R.array.alert_name)[alertType];
            ToastHelper.makeStyledToast(context, context.getString(R.string.alert_sent, name), Toast.LENGTH_LONG).toast.show();
            GPSTracker tracker = GPSTracker.instance;
            if (tracker != null) {
                tracker.requestAlertsRefresh();
            }
        } else {
            ToastHelper.makeText(context, R.string.service_error, Toast.LENGTH_LONG).toast.show();
        }
    }
}
