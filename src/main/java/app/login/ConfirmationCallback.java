package app.login;

import android.content.DialogInterface;

import androidx.core.util.Consumer;

import com.bridemex.radarbot.user.EmailLoginActivity;
import com.bridemex.radars_uk_free.R;

import app.radar.RadarWebApi;
import app.ui.dialog.CustomAlertDialog;
import network.ErrorInfo;

import org.json.JSONObject;

/**
 * The web service's answer to a confirmation request: once the mail is sent the screen waits for
 * the link, else it says the service failed. The consumer hears whether the mail went out.
 */
public final class ConfirmationCallback implements RadarWebApi.JsonCallback {
    public final EmailLoginActivity activity;
    public final Consumer<Boolean> consumer;

    public ConfirmationCallback(EmailLoginActivity activity, Consumer<Boolean> consumer) {
        this.activity = activity;
        this.consumer = consumer;
    }

    @Override
    public void onResult(JSONObject response, ErrorInfo errorInfo) {
        boolean sent = errorInfo == null;
        if (!activity.isFinishing()) {
            if (sent) {
                activity.showWaitingState(true);
            } else {
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.service_error);
                builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, null);
                builder.show();
            }
        }
        consumer.accept(sent);
    }
}
