package app.login;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * One way to log in (e-mail, Google, Facebook). The login screen starts it from its button and
 * hands it the activity results and intents; the handler reports to the screen's LoginCallback.
 */
public abstract class LoginHandler {
    public final Context host;
    public WeakReference<LoginCallback> callbackRef;

    public LoginHandler(Context host) {
        this.host = host;
    }

    public abstract void startLogin();

    /** Returns true when the result was this handler's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Returns true when the intent was this handler's. */
    public boolean handleIntent(Intent intent) {
        return false;
    }

    public LoginCallback getLoginCallback() {
        return callbackRef != null ? callbackRef.get() : null;
    }

    public void showFailure(int code, int titleRes, int textRes) {
        LoginCallback callback = getLoginCallback();
        if (callback != null) {
            callback.onError(code, host.getString(titleRes), host.getString(textRes));
        }
    }
}
