package app.radar;

import android.content.Context;

/**
 * The feature gate put in place when the web service answers status 777 for a verified user:
 * no gated feature or gift is unlocked any more.
 */
public final class OverrideFeatureGate implements PrefsHelper.FeatureGate {
    public static final OverrideFeatureGate INSTANCE = new OverrideFeatureGate();

    @Override
    public final boolean isUnlocked(Context context, String name) {
        return false;
    }
}
