package app.security;

import android.content.SharedPreferences;

import app.core.util.Logger;
import app.radar.AppConfig;
import app.radar.AppUtils;
import app.radar.PrefsHelper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;

/**
 * Manages the user verification state and the access token.
 */

public class UserVerification {

    public interface TokenListener {
        /**
         * Receives the result of a token request
         * @param reason Reason for degraded UX (token not available)
         *               0 -> Ok, token issued
         *               1 -> Verification denied.
         *               2 -> No Network available
         *               3 -> Other reason.
         */
        void onTokenResult(String token, int reason);
    }
    /**
     * Starts as "0" and stays that way until a token result arrives.
     */
    public static String accessToken = "0";
    /**
     * When true, user is verified.
     * When false, user could not be verified for any reason.
     * When null, verification state is not known.
     */
    public static Boolean userVerified;

    /**
     * Request a new access token.
     * @param listener TokenListener to get the result asynchronously
     */
    public static void requestToken(TokenListener listener) {
        // The result arrives asynchronously in TokenResultHandler, which then calls the listener.
        FirebaseApp instance = FirebaseApp.getInstance();
        instance.get(FirebaseAppCheck.class)
        .getAppCheckToken(false)
        .addOnCompleteListener(new TokenResultHandler(listener));
    }

    public static boolean isVerified() {
        // Loaded from preferences only while the cached value is null. A missing entry reads as
        // false.
        if (userVerified == null) {
            String key = AppConfig.Strings.lookup("BtOry5QyRzNACG15Cw==");
            userVerified = SecurePrefs.getPrefs().getBoolean(key, false);
        }
        return userVerified;
    }

    /**
     * Set the user verified state
     * @param verified true if user is verified, false if user has been denied
     *                 process the request.
     */
    public static void setUserVerified(Boolean verified) {
        String message = "setUserVerified: " + verified;
        boolean debug = Logger.DEBUG;
        final String key = AppConfig.Strings.lookup("DVEkzL97HmASD1Cg1v6bP03wmSdBpczqjwdj");
        SharedPreferences.Editor prefsEdit = SecurePrefs.getPrefs().edit();
        // Passing null removes the stored entry, so the state reads as unknown.
        if (verified != null) {
            prefsEdit.putBoolean(key, verified);
        }
        else {
            prefsEdit.remove(key);
        }
        prefsEdit.apply();
        // The gates are swapped only when TRUE is passed and isVerified() also returns true.
        // Nothing here restores them on false.
        if (verified == Boolean.TRUE && isVerified()) {
            AppUtils.condition = AlwaysTrueCondition.INSTANCE;
            PrefsHelper.featureGate = ContextInterceptor.INSTANCE;
        }
    }

    static {
        // Runs when the class is first used and removes the entry under this key.
        setUserVerified(null);
    }
}
