/*
 * Saves the box's state on every toggle, so unticking it clears the choice again. apply writes the
 * change in the background without blocking the click.
 */
package app.radar;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * The "don't show again" box of the protected apps dialog.
 */
public final class DontShowAgainListener implements CompoundButton.OnCheckedChangeListener {
    public final SharedPreferences prefs;

    public DontShowAgainListener(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        prefs.edit().putBoolean("powersaver.dontShowAgain", isChecked).apply();
    }
}
