/*
 * Feature gate that keeps every feature locked: isUnlocked returns false for any context and name.
 */
package app.radar;

import android.content.Context;

public final class DisabledFeatureChecker implements PrefsHelper.FeatureGate {
    public static final DisabledFeatureChecker INSTANCE = new DisabledFeatureChecker();

    @Override
    public final boolean isUnlocked(Context context, String name) {
        return false;
    }
}
