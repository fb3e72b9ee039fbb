package app.login;

import android.view.View;

import com.bridemex.radarbot.user.LoginActivity;

/**
 * "No thanks": leaves the login screen without logging in.
 */
public final class NoThanksListener implements View.OnClickListener {
    public final LoginActivity activity;

    public NoThanksListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
