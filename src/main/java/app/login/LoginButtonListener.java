package app.login;

import android.view.View;

import com.bridemex.radarbot.user.LoginActivity;

import app.radar.AppConfig;

import java.lang.ref.WeakReference;

/**
 * A login button: logs its event and starts its handler's login. While the terms checkbox shows,
 * the login starts only once it is ticked.
 */
public final class LoginButtonListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final WeakReference<LoginHandler> handlerRef;
    public final String event;

    public LoginButtonListener(LoginActivity activity, WeakReference<LoginHandler> handlerRef, String event) {
        this.activity = activity;
        this.handlerRef = handlerRef;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        if (activity.eulaCheckBox != null && activity.eulaCheckBox.isShown() && !activity.eulaCheckBox.isChecked()) {
            return;
        }
        AppConfig.DataStore.logUserEvent(activity, event, null, 3);
        LoginHandler handler = handlerRef.get();
        if (handler != null) {
            handler.startLogin();
        }
    }
}
