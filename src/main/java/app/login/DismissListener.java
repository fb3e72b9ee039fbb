package app.login;

import android.app.Activity;
import android.content.DialogInterface;

import com.bridemex.radarbot.user.LoginActivity;

/**
 * Closing the "registered" dialog closes the login screen with a result of OK.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final LoginActivity activity;

    public DismissListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
