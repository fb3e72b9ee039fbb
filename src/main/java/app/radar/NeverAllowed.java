/*
 * Feature gate singleton that reports every key as locked, whatever the context.
 */
package app.radar;

import android.content.Context;

public final class NeverAllowed implements PrefsHelper.FeatureGate {
    public static final NeverAllowed INSTANCE = new NeverAllowed();

    @Override
    public final boolean isUnlocked(Context context, String key) {
        return false;
    }
}
