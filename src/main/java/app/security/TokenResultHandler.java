package app.security;

import app.core.util.Logger;

import f.f.b.d.q.i_2;

import java.net.UnknownHostException;

/**
 * Maps the outcome of a token request to a reason code for TokenListener.
 */
public final class TokenResultHandler implements f.f.b.d.q.d_2 {
    public TokenResultHandler(UserVerification.TokenListener listener) {
        this.listener = listener;
    }

    @Override
    public final void a(i_2 task) {
        UserVerification.TokenListener listener = this.listener;
        int reason;
        // On success the new token is stored and the user is marked verified.
        if (task.q()) {
            UserVerification.accessToken = ((f.f.f.m.d_2) task.m()).b();
            UserVerification.setUserVerified(Boolean.TRUE);
            reason = 0;
        } else {
            String message = "getToken error: " + task.l();
            boolean debug = Logger.DEBUG;
            Exception e = task.l();
            boolean isAppCheckException = task.l() instanceof f.f.f.i_2;
            // UnknownHostException, or an f.f.b.d.f.m.b carrying code 7, counts as no network.
            boolean isNetworkException = e instanceof UnknownHostException ||
                    (e instanceof f.f.b.d.f.m.b && ((f.f.b.d.f.m.b) e).i.q == 7);
            // Only an f.f.f.i_2 failure marks the user unverified. Network and other failures
            // leave the stored state as it is.
            if (isAppCheckException) {
                UserVerification.setUserVerified(Boolean.FALSE);
                reason = 1;
            }
            else if (isNetworkException) {
                reason = 2;
            }
            else {
                reason = 3;
            }
        }
        // On failure the listener still gets the last stored token, which starts as "0".
        listener.onTokenResult(UserVerification.accessToken, reason);
    }

    public final UserVerification.TokenListener listener;
}
