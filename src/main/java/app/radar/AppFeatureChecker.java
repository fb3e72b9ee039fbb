/*
 * Decides whether a named feature is unlocked: every name counts as unlocked until the update
 * state reports updated, and after that the boolean stored under that name in the APP_FEATURES
 * preferences decides, defaulting to false.
 */
package app.radar;

import android.content.Context;

public final class AppFeatureChecker implements PrefsHelper.FeatureGate {
    public static final AppFeatureChecker INSTANCE = new AppFeatureChecker();

    @Override
    public final boolean isUnlocked(Context context, String name) {
        PrefsHelper.FeatureGate gate = PrefsHelper.featureGate;
        return !AppUtils.updateState.isUpdated() ||
                context.getSharedPreferences("APP_FEATURES", Context.MODE_PRIVATE)
                        .getBoolean(name, false);
    }
}
