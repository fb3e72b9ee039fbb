/*
 * Turns the completion of a Firebase App Check token request into a reason code for a
 * TokenListener, updating shared verification state along the way. On success, the new token
 * replaces UserVerification.accessToken and the user is stored as verified. On failure, the
 * exception type picks the code. The listener then gets the current accessToken, which after a
 * failure is whatever value was already there.
 */
package app.security;

import app.core.util.Logger;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.appcheck.AppCheckToken;

import java.net.UnknownHostException;

public final class TokenResultHandler implements OnCompleteListener<AppCheckToken> {
    public TokenResultHandler(UserVerification.TokenListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onComplete(Task<AppCheckToken> task) {
        UserVerification.TokenListener listener = this.listener;
        int reason;
        if (task.isSuccessful()) {
            // Storing TRUE can also make setUserVerified install the always-true condition and the
            // locked feature gate.
            UserVerification.accessToken = task.getResult().getToken();
            UserVerification.setUserVerified(Boolean.TRUE);
            reason = 0;
        } else {
            String message = "getToken error: " + task.getException();
            boolean debug = Logger.DEBUG;
            Exception e = task.getException();
            boolean isAppCheckException = task.getException() instanceof FirebaseException;
            // UnknownHostException, or an ApiException carrying code 7, counts as no network.
            boolean isNetworkException = e instanceof UnknownHostException ||
                    (e instanceof ApiException && ((ApiException) e).getStatusCode() == 7);
            // Only a FirebaseException failure marks the user unverified. Network and other failures
            // leave the stored state as it is.
            if (isAppCheckException) {
                UserVerification.setUserVerified(Boolean.FALSE);
                reason = 1;
            }
            else if (isNetworkException) {
                // Example: an ApiException with status code 7 lands here and gives reason 2. The
                // same exception with any other status code gives reason 3.
                reason = 2;
            }
            else {
                reason = 3;
            }
        }
        // Called once per completion, on every branch.
        listener.onTokenResult(UserVerification.accessToken, reason);
    }

    public final UserVerification.TokenListener listener;
}
