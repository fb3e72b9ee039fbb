/*
 * Keeps UserVerification.accessToken equal to the newest App Check token on each refresh. The
 * stored verification state is not changed. Shared through INSTANCE.
 */
package app.security;

import app.core.util.Logger;

import com.google.firebase.appcheck.AppCheckToken;
import com.google.firebase.appcheck.FirebaseAppCheck;

public final class TokenUpdateListener implements FirebaseAppCheck.AppCheckListener {
    public TokenUpdateListener() {
    }

    @Override
    public final void onAppCheckTokenChanged(AppCheckToken result) {
        String previousToken = UserVerification.accessToken;
        UserVerification.accessToken = result.getToken();
        boolean debug = Logger.DEBUG;
    }

    public static final TokenUpdateListener INSTANCE = new TokenUpdateListener();
}
