/*
 * A feature gate that reports every subfeature as locked in any context; UserVerification installs
 * its shared INSTANCE as PrefsHelper.featureGate after verification.
 */
package app.security;

import android.content.Context;

import app.radar.PrefsHelper;

/**
 * Interceptor that always returns false.
 */
public final class ContextInterceptor implements PrefsHelper.FeatureGate {
    public ContextInterceptor() {
    }

    @Override
    public final boolean isUnlocked(Context context, String subfeature) {
        String token = UserVerification.accessToken;
        return false;
    }

    public static final ContextInterceptor INSTANCE = new ContextInterceptor();
}
