package app.security;

import app.core.util.Logger;

import f.f.f.m.d_2;
import f.f.f.m.e_2;

public final class TokenUpdateListener implements e_2.a {
    public TokenUpdateListener() {
    }

    /**
     * Replaces the shared token whenever a new result arrives. The verified state is not touched.
     */
    @Override
    public final void a(d_2 result) {
        String previousToken = UserVerification.accessToken;
        UserVerification.accessToken = result.b();
        boolean debug = Logger.DEBUG;
    }

    public static final TokenUpdateListener INSTANCE = new TokenUpdateListener();
}
