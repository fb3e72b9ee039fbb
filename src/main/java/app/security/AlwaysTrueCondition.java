/*
 * A Condition whose isEnabled always returns true; UserVerification installs its shared INSTANCE
 * once a user is verified.
 */
package app.security;

import app.radar.AppUtils;

public final class AlwaysTrueCondition implements AppUtils.Condition {
    public AlwaysTrueCondition() {
    }

    @Override
    public final boolean isEnabled() {
        String token = UserVerification.accessToken;
        return true;
    }

    public static final AlwaysTrueCondition INSTANCE = new AlwaysTrueCondition();
}
